/*
 * Shows the cart saved in a local database table as an editable list of products, keeps it in step
 * as the user changes quantities, and sends it to the server as an order. onCreateView calls init,
 * which reads the employee and dealer from preferences and arguments, wires the place-order button
 * and loads the rows through getProductsInCart. Each row's plus, minus, delete and typed-quantity
 * handlers change the TblCartProducts object held in productArrayList, write it back through the
 * DAO and call setGrandTotal, which rebuilds grandQty and grandTotal for placeOrder to send. When
 * the cart becomes empty the parent is told through fragmentCalback and the fragment pops itself.
 * A successful order clears the table and opens the home activity again.
 */
package com.selnoren.making;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.greendaodb.TblCartProducts;
import com.selnoren.greendaodb.TblCartProductsDao;
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.utils.App;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.FragmentCalback;
import com.selnoren.utils.MyRetrofit;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPlaceOrder extends Fragment {

    public static ImageView img_signature, ivFragmentHeader;
    public static ArrayList<String> mResults = new ArrayList<>();
    public static ArrayList<String> mCropResults = new ArrayList<>();

    View rootView;
    ClassConnectionDetector cd;

    Button btnAddDetails, btnPlaceOrder;

    TableRow trAddPhoto, trReturnedItem;
    RecyclerView recyclerView;
    TextView tvHeaderText, tvGrandTotal, tvDealerName, tvAttachment, tvTotalValue, tvWeightValue;
    /**
     * Sum of the rows' case quantities, rebuilt by setGrandTotal, shown in tvGrandTotal and sent
     * as totalQuantity.
     */
    int grandQty = 0;

    ProductRecyclerAdapter recyclerAdapter = new ProductRecyclerAdapter();
    /**
     * Null until getProductsInCart runs; the adapter reads rows from it by position, and its
     * objects are edited in place and then written back through the DAO.
     */
    List<TblCartProducts> productArrayList;
    TblCartProductsDao tblCartProductsDao;

    /**
     * strOrderTypeId and strRetailerName come from the "retailerId" and "retailerName" arguments;
     * strOrderTypeId is sent as orderTypeId.
     */
    String strEmpId, strOrderType, strOrderTypeId, strRetailerName;
    /**
     * Sum of the rows' amounts, rounded to two decimals after each addition, and sent as
     * grandTotal.
     */
    Double grandTotal = 0.0;

    String attach_image1, attach_image2, attachmentPathDealer;
    File compressedImageFile, file;
    private String imageStoragePath = "";
    private String strSchemeTypeId = "";
    String file_extension1 = "", file_extension2 = "";
    MultipartBody.Part uploadImage1 = null;
    double finalWeightValue = 0.0;

    Act_Home actHome;
    FragmentCalback fragmentCalback;

    /**
     * The cart is first loaded during onCreateView, so this must be set before the view is created
     * for the parent to hear about a cart that is already empty.
     */
    public void setFragmentCalback(FragmentCalback fragmentCalback) {
        this.fragmentCalback = fragmentCalback;
    }


    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_placed_order, container, false);
        cd = new ClassConnectionDetector(getActivity());
        // init looks up every view through rootView, so the layout must be inflated first.
        init();
        return rootView;
    }

    private void init() {
        tvDealerName = rootView.findViewById(R.id.tvDealerName);
        actHome = (Act_Home) getActivity();
        // Starts each visit with no signature image name; a successful order clears it again.
        ClassGlobal.SIGNATURE_IMAGE_NAME = "";
        // Keys that are missing give empty strings, so strEmpId and strOrderType are never null.
        SharedPreferences userPrefs = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        strEmpId = userPrefs.getString("user_id", "");
        strOrderType = userPrefs.getString("orderType", "");

        Bundle args = getArguments();

        // Without arguments the dealer id and name stay null and tvDealerName keeps its layout
        // text.
        if (args != null) {
            strOrderTypeId = args.getString("retailerId");
            strRetailerName = args.getString("retailerName");
            tvDealerName.setText(strRetailerName);
        }

        // The cast requires the application object to be an App, which supplies the DAO session
        // for the cart table.
        tblCartProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblCartProductsDao();

        recyclerView = rootView.findViewById(R.id.recyclerView);

        tvGrandTotal = rootView.findViewById(R.id.tvGrandTotal);
        btnPlaceOrder = rootView.findViewById(R.id.btnPlaceOrder);

        // Initialize recycler view
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        // Place order after confirmation
        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tvGrandTotal holds grandQty, so the second check blocks an order whose rows all
                // hold zero cases, for example one row whose quantity field was cleared.
                if (productArrayList.size() == 0) {
                    Toast.makeText(getActivity(), "Order should contain at least one product.!", Toast.LENGTH_SHORT).show();
                } else if (tvGrandTotal.getText().toString().equalsIgnoreCase("0")) {
                    Toast.makeText(getActivity(), "Total Returned Quantity Should not be 0", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Place Order");
                    // Not cancelable, so the dialog closes only through Yes, which sends the
                    // order, or Cancel.
                    builder.setCancelable(false);
                    builder.setMessage("Are you sure you want to place this order ?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            placeOrder();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // Loaded last, after the views and button are ready, because an empty cart pops the
        // fragment straight away.
        getProductsInCart();

    }

    // Get products saved in cart
    private void getProductsInCart() {
        try {
            // Replaces the list reference; the adapter reads the field itself, so
            // notifyDataSetChanged is enough to show the new rows.
            productArrayList = tblCartProductsDao.loadAll();

            // Totals are rebuilt before the redraw so the footer matches the reloaded rows.
            setGrandTotal();

            recyclerAdapter.notifyDataSetChanged();

            // Reached after the last row is deleted or reduced to zero cases: the parent gets true
            // and the fragment removes itself from the back stack.
            if (productArrayList.size() <= 0) {
                if (fragmentCalback != null) {
                    fragmentCalback.sendMessageToParent(true);
                }

                getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            // Failures are only logged; the list keeps whatever it last held.
            e.printStackTrace();
        }
    }

    /**
     * Starts from zero on every call, so calling it after each edit never counts a row twice.
     */
    private void setGrandTotal() {
        try {
            grandQty = 0;
            grandTotal = 0.0;
            for (int i = 0; i < productArrayList.size(); i++) {
                TblCartProducts cartProducts = productArrayList.get(i);
                // The grand total shown is the sum of case quantities, not units or money. For
                // example, rows with 2 and 3 cases show 5. grandTotal, sent with the order, sums
                // the rows' amounts.
                grandQty = grandQty + cartProducts.getCaseQuantity();
                // For example, rows with amounts 12.5 and 7.25 give 19.75.
                grandTotal = ClassGlobal.round(grandTotal + cartProducts.getTotalAmount(), 2);
            }
            tvGrandTotal.setText(String.valueOf(grandQty));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void placeOrder() {
        // Not cancelable, so the screen stays blocked until the request answers, fails or cannot
        // be built.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {
            Gson gson = new Gson();
            // Every row, with all of its fields, becomes one JSON array that travels as a single
            // string parameter, productJsonString.
            JsonElement jsonElement = gson.toJsonTree(productArrayList, new TypeToken<List<TblCartProducts>>() {
            }.getType());
            JsonArray jsonArray = jsonElement.getAsJsonArray();

            // These keys form the field map passed to the placeOrder API call.
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("empId", strEmpId);
            paramMap.put("totalQuantity", String.valueOf(grandQty));
            paramMap.put("grandTotal", String.valueOf(grandTotal));
            paramMap.put("orderTypeId", strOrderTypeId);
            paramMap.put("productJsonString", jsonArray.toString());

            Call<BaseRetroResponse<String>> call = MyRetrofit.getRetrofitAPI().placeOrder(paramMap);

            // The call runs asynchronously; Retrofit delivers these callbacks on the main thread,
            // so they can touch views and start activities.
            call.enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                    dialog.dismiss();
                    try {
                        // Only a present body with a true status counts as success: the cart table
                        // is emptied, the dealer flag is reset and the home activity is opened
                        // again.
                        if (response.body() != null && response.body().getStatus()) {
                            clearCartProducts();
                            ClassGlobal.ISDealerSelected = false;
                            Intent i = new Intent(getActivity(), Act_Home.class);
                            startActivity(i);
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            ClassGlobal.SIGNATURE_IMAGE_NAME = "";
                        } else {
                            // When the body is null this call throws, and the catch below shows
                            // the generic error message instead.
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                    dialog.dismiss();
                    // Network and parsing failures are reported through the shared error helper,
                    // and the cart is left unchanged.
                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            });
        } catch (Exception e) {
            // Reached if serializing the rows or building the call throws; the progress dialog is
            // closed so the screen is not left blocked.
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }


    private void clearCartProducts() {
        try {
            // Deletes every row in the cart table, not just the rows on screen; errors are only
            // logged.
            tblCartProductsDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Paired with the call in onPause; each helper runs before the matching super call.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

    /**
     * Binds each row to one TblCartProducts. Edits to a row change only that row's views and the
     * footer, while deletions reload the whole list through getProductsInCart.
     */
    private class ProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            ViewGroup itemView = (ViewGroup) LayoutInflater.from((viewGroup.getContext())).inflate(R.layout.list_item_cart, viewGroup, false);
            return new RecyclerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {

            // Captured as final, so every listener set below acts on the object that was at this
            // position when the row was bound; the next bind replaces the listeners.
            final TblCartProducts product = productArrayList.get(position);
            // The watcher of the product this row showed before is removed, so the quantity set
            // below and later edits reach only this product.
            holder.etQuantity.removeTextChangedListener(holder.quantityWatcher);

            // Shows the name followed by the packing size in parentheses, such as "Soap (100g)".
            holder.tvProductName.setText(String.format("%s (%s)", product.getProductName(), product.getPackingSize()));
            holder.tvRatePerProduct.setText(String.format(" Rs. %s", product.getMrp()));
            holder.tvProductTotalAmount.setText(String.format("%s", ClassGlobal.round(product.getTotalAmount(), 2)));
            holder.tvQty.setText(String.valueOf(product.getCaseQuantity()));
            holder.tvUnitCase.setText("" + product.getUnitsPerCase());
            holder.tvTotalQty.setText(String.valueOf(product.getQuantity()));
            holder.trEditQuantity.setVisibility(View.VISIBLE);
            // The old watcher is already detached, so filling the field here does not schedule an
            // update.
            holder.etQuantity.setText(String.valueOf(product.getCaseQuantity()));

            holder.imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, mrp 10 with 12 units per case at 2 cases becomes 3 cases,
                    // amount 10 × 3 × 12 = 360 and quantity 36.
                    int caseQty = product.getCaseQuantity() + 1;

                    float totalAmount = product.getMrp() * caseQty * product.getUnitsPerCase();
                    float totalQty = caseQty * Integer.valueOf(product.getUnitsPerCase());

                    product.setCaseQuantity(caseQty);
                    product.setTotalAmount(totalAmount);
                    product.setQuantity((int) totalQty);

                    // Only this row's views are refreshed here; the list is not redrawn.
                    holder.tvQty.setText(String.valueOf(caseQty));
                    holder.tvUnitCase.setText("" + product.getUnitsPerCase());
                    holder.tvProductTotalAmount.setText(String.format("%s", ClassGlobal.round(product.getTotalAmount(), 2)));
                    holder.tvTotalQty.setText(String.valueOf(product.getQuantity()));

                    try {
                        // The object already holds these values; update writes them to its table
                        // row by key, and setGrandTotal refreshes the footer.
                        product.setCaseQuantity(caseQty);
                        product.setTotalAmount(totalAmount);
                        product.setQuantity((int) totalQty);

                        tblCartProductsDao.update(product);
                        setGrandTotal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.imgMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int caseQty = product.getCaseQuantity();
                    // For example, 3 cases of 12 units (quantity 36) become 2 cases and quantity
                    // 24, with amount mrp × 2 × 12.
                    int TotalQty = product.getQuantity();

                    int minusCaseQty = caseQty - 1;
                    // The unit quantity is found by subtracting one case from the stored quantity,
                    // not by multiplying cases by units per case.
                    int minusTotalQty = TotalQty - Integer.valueOf(product.getUnitsPerCase());
                    float totalAmount = product.getMrp() * minusCaseQty * product.getUnitsPerCase();

                    product.setCaseQuantity(minusCaseQty);
                    product.setTotalAmount(totalAmount);
                    product.setQuantity(minusTotalQty);

                    holder.tvQty.setText(String.valueOf(product.getCaseQuantity()));
                    holder.tvProductTotalAmount.setText(String.format("%s", ClassGlobal.round(product.getTotalAmount(), 2)));
                    holder.tvTotalQty.setText("" + product.getQuantity());

                    // At zero or fewer cases the row is deleted by productDetailsId and the list
                    // is reloaded, which also leaves the screen if it was the last row.
                    if (minusCaseQty <= 0) {
                        try {
                            tblCartProductsDao.deleteByKey(product.getProductDetailsId());
                            getProductsInCart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            product.setQuantity(minusTotalQty);
                            product.setCaseQuantity(minusCaseQty);
                            product.setTotalAmount(totalAmount);

                            tblCartProductsDao.update(product);
                            setGrandTotal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only Yes deletes; No does nothing and the dialog closes.
                    new AlertDialog.Builder(getActivity()).setMessage("Are you sure you want to delete?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                tblCartProductsDao.deleteByKey(product.getProductDetailsId());
                                getProductsInCart();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }).show();
                }
            });

            // Kept in the holder so the next bind of this view can detach it before it is reused.
            holder.etQuantity.addTextChangedListener(holder.quantityWatcher = new TextWatcher() {
                // Each watcher has its own timer, so pending updates for different rows do not
                // cancel each other.
                private Timer timer = new Timer();
                private final long DELAY = 500; // milliseconds

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the field hides the keyboard at once, before the delayed update
                    // runs.
                    if (s.length() <= 0) {
                        ClassGlobal.hideKeyboard(getActivity());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Each edit cancels the pending update and schedules a new one 500 ms
                        // later, so quickly typing "12" applies once with 12. A cancelled Timer
                        // cannot schedule again, so a new one is made.
                        timer.cancel();
                        timer = new Timer();
                        // Apply the typed case quantity once typing pauses
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The task runs on the timer's own thread, so the DAO
                                            // and view work is posted to the UI thread; if the
                                            // fragment is detached, getActivity() returns null and
                                            // the exception is caught and logged.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The row is reloaded by key; if it was deleted
                                                    // while the timer waited, the result is null and
                                                    // nothing changes.
                                                    TblCartProducts products = tblCartProductsDao.load(product.getProductDetailsId());

                                                    if (products != null) {

                                                        int productQty = 0;
                                                        float totalAmount = 0;
                                                        String caseQtyText = "0";

                                                        // Three cases: "0" clears the field and zeroes the
                                                        // row; an empty field keeps caseQtyText at "0" and
                                                        // gives zero; a number gives quantity = cases ×
                                                        // units per case and amount = mrp × quantity. For
                                                        // example, "4" with 6 units per case and mrp 2.5
                                                        // gives quantity 24 and amount 60.0.
                                                        if (!holder.etQuantity.getText().toString().trim().equalsIgnoreCase("0")) {
                                                            if (!holder.etQuantity.getText().toString().trim().isEmpty()) {
                                                                caseQtyText = holder.etQuantity.getText().toString().trim();
                                                                try {
                                                                    productQty = Integer.parseInt(caseQtyText);
                                                                } catch (NumberFormatException e) {
                                                                    // A number too large for an int leaves the row as it was.
                                                                    e.printStackTrace();
                                                                    return;
                                                                }
                                                                productQty = productQty * products.getUnitsPerCase();
                                                                totalAmount = products.getMrp() * productQty;
                                                            } else {
                                                                productQty = Integer.parseInt("0");
                                                                productQty = productQty * products.getUnitsPerCase();
                                                                totalAmount = products.getMrp() * productQty;
                                                            }
                                                        } else {
                                                            // This watcher is still attached, so clearing the
                                                            // field fires it again and schedules a second update
                                                            // that takes the empty-field branch.
                                                            holder.etQuantity.setText("");
                                                            productQty = 0;
                                                            totalAmount = 0;
                                                        }

                                                        // Values are computed from the reloaded row but
                                                        // stored on the captured product, and that object is
                                                        // what gets written back.
                                                        product.setTotalAmount(totalAmount);
                                                        product.setQuantity(productQty);
                                                        // caseQtyText is "0" for an empty or zero field,
                                                        // otherwise the number already parsed above.
                                                        product.setCaseQuantity(Integer.parseInt(caseQtyText));

                                                        holder.tvTotalQty.setText(String.valueOf(product.getQuantity()));
                                                        holder.tvProductTotalAmount.setText(String.format("%s", ClassGlobal.round(product.getTotalAmount(), 2)));

                                                        tblCartProductsDao.update(product);
                                                        setGrandTotal();
                                                    }
                                                }
                                            });

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                DELAY
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return productArrayList != null ? productArrayList.size() : 2;
        }
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per inflated row and reused at every bind; quantityWatcher is
         * null until the first bind.
         */
        ImageView imgDelete, imgMinus, imgAdd;

        EditText etQuantity;
        TextView tvProductName, tvRatePerProduct, tvQty, tvProductTotalAmount, tvTotalQty, tvUnitCase;

        TableRow trEditQuantity;
        TextWatcher quantityWatcher;

        public RecyclerViewHolder(@NonNull android.view.View itemView) {
            super(itemView);
            imgDelete = itemView.findViewById(R.id.imgDelete);

            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvRatePerProduct = itemView.findViewById(R.id.tvRatePerProduct);

            imgMinus = itemView.findViewById(R.id.imgMinus);
            tvQty = itemView.findViewById(R.id.tvQty);
            imgAdd = itemView.findViewById(R.id.imgAdd);

            tvProductTotalAmount = itemView.findViewById(R.id.tvProductTotalAmount);
            tvUnitCase = itemView.findViewById(R.id.tvUnitCase);
            tvTotalQty = itemView.findViewById(R.id.tvTotalQty);

            trEditQuantity = itemView.findViewById(R.id.trEditQuantity);
            etQuantity = itemView.findViewById(R.id.etQuantity);
        }
    }
}
