/*
 * Lets a user build an order. An outlet is chosen first, through a server-side search dialog,
 * unless the user type is "Dealer" or ClassGlobal.ISDealerSelected is already set. Product
 * categories are then fetched into tabs, and the products of the chosen category into a list. Each
 * product row picks one packing variant through a checkbox dialog and changes its case count with
 * plus, minus or a typed number; these changes go into the cart table behind tblCartProductsDao,
 * keyed by the variant's product details id. Network callbacks and row listeners share fields such
 * as strCategoryId, productMasterArrayList and the scratch productDetailsArrayList, overwriting
 * them in turn. Control runs init, getCategories, getProducts, then the row adapter; setGrandTotal
 * re-sums the cart after the row handlers write, and the confirm button passes the chosen outlet
 * to FragmentPlaceOrder.
 */
package com.selnoren.making;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.greendaodb.TblCartProducts;
import com.selnoren.greendaodb.TblCartProductsDao;
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.DealerName;
import com.selnoren.model.ProductCategory;
import com.selnoren.model.ProductDetails;
import com.selnoren.model.ProductMaster;
import com.selnoren.utils.App;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.FragmentCalback;
import com.selnoren.utils.MyRetrofit;
import com.selnoren.utils.SelectionCallback;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements FragmentCalback so that FragmentPlaceOrder, which is handed this instance before it
 * is shown, can ask this screen to redraw its product rows through sendMessageToParent.
 */
public class FragmentAddProducts extends Fragment implements FragmentCalback {

    View rootView;
    Context mContext;
    ClassConnectionDetector cd;
    RecyclerView recyclerViewCategories, recyclerView;
    ProductsRecyclerAdapter recyclerAdapter;
    /**
     * Created with the fragment and attached once in init. It reads the categoryArrayList field on
     * every bind, so replacing that field and calling notifyDataSetChanged is enough to show a new
     * category list.
     */
    CategoryRecyclerAdapter categoryRecyclerAdapter = new CategoryRecyclerAdapter();

    ArrayList<ProductCategory> categoryArrayList = new ArrayList<>();
    /**
     * Shared by the tab listener, the category chip click and the category adapter's highlight
     * check. It starts at 0, which matches the first category that getCategories loads by default.
     */
    int selectedCategoryPosition = 0;

    /**
     * Cart storage: rows are loaded, updated and deleted by a variant's product details id, so
     * each variant has at most one cart row. Its row count and summed quantity decide what the
     * confirm button and setGrandTotal do.
     */
    TblCartProductsDao tblCartProductsDao;

    /**
     * Static so the variant adapter's listeners can dismiss whichever variant dialog
     * productsDialog opened last; each call to productsDialog overwrites it.
     */
    public static Dialog popup_dialog_products;

    /**
     * Reused by every search: performSearch clears and refills this same list, and the product
     * adapter built on it keeps the same reference rather than a copy.
     */
    ArrayList<ProductMaster> productFilteredArrayList = new ArrayList<>();
    Act_Home actHome;

    TextView tvDealerName;
    TextView tvQty;

    TabLayout tabLayout;

    AutoCompleteTextView productAutocomplete;
    /**
     * An empty strOutletId means no outlet has been chosen yet; the confirm button refuses to
     * continue while it is empty.
     */
    String strOutletStateId = "", strOutletDistrictId = "";
    String productName = "";
    String strUserId = "", strOutletId = "", strUserType = "", strUserName = "";
    String strCategoryId = "";
    Button btnConfirmOrder;
    String strOutletName = "", strSchemeTypeId = "";
    /**
     * Replaced wholesale by each getProducts response. The search box filters it into
     * productFilteredArrayList, and an empty search shows it unfiltered.
     */
    ArrayList<ProductMaster> productMasterArrayList = new ArrayList<>();

    /**
     * Scratch list that row binding and several click handlers reassign to the variants of the row
     * they handle. After any of them runs, it holds that row's variants, not a screen-wide list.
     */
    ArrayList<ProductDetails> productDetailsArrayList = new ArrayList<>();
    RecyclerView recyclerViewDealerSearch, mRecyclerViewSchemeType;

    DealerSearchAdapter dealerSearchAdapter;
    /**
     * Stays empty until the first dealer search result arrives. The search watcher asks the server
     * only while it is empty, so later typing rebinds this same list instead of searching again.
     */
    ArrayList<DealerName> dealerArrayList = new ArrayList<>();

    Dialog popupDialogScheme;
    TextView tvHeaderText;
    ImageView ivFragmentHeader, ivClose, tvClose;
    Dialog popup_dialog;


    public FragmentAddProducts() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout first because init looks up every view through rootView. The cast to
     * Act_Home requires this fragment to be hosted by that activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.xml_add_products, container, false);

        cd = new ClassConnectionDetector(getActivity());
        actHome = (Act_Home) getActivity();

        init();

        return rootView;
    }

    /**
     * Reads the stored user id, type and name (each defaulting to "0"), wires the views and
     * listeners, and then chooses how to start. If an outlet is already flagged as chosen, or the
     * user is a "Dealer", categories load at once and the order type is saved. Otherwise the
     * dealer search dialog must finish first. It ends by showing the quantity already in the cart.
     */
    private void init() {
        tabLayout = rootView.findViewById(R.id.tabLayout);

        tvDealerName = rootView.findViewById(R.id.tvDealerName);
        SharedPreferences preferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        strUserId = preferences.getString("user_id", "0");
        strUserType = preferences.getString("user_type", "0");
        strUserName = preferences.getString("user_name", "0");

        mContext = rootView.getContext();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerViewCategories = rootView.findViewById(R.id.recyclerViewCategories);
        btnConfirmOrder = rootView.findViewById(R.id.btnConfirmOrder);
        productAutocomplete = rootView.findViewById(R.id.productAutocomplete);
        tvQty = rootView.findViewById(R.id.tvQty);
        // The DAO comes from the application's DAO session, so cart rows survive this fragment and
        // are shared with any other screen that uses the same session.
        tblCartProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblCartProductsDao();


        // Categories scroll horizontally as chips, while the product list below uses the default
        // vertical layout.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCategories.setLayoutManager(linearLayoutManager1);
        recyclerViewCategories.setAdapter(categoryRecyclerAdapter);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Debounced product search. Each edit cancels the pending timer and starts a new one, so
        // only the last of a burst of keystrokes runs a search, 500 ms after it. For example,
        // typing "oil" quickly gives one search for "oil", not three.
        productAutocomplete.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 500; // milliseconds

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Clearing the box entirely also hides the soft keyboard.
                if (s.length() <= 0) {
                    ClassGlobal.hideKeyboard(getActivity());
                }

            }

            @Override
            public void afterTextChanged(final Editable s) {
                try {
                    // Saved in the productName field because getProducts reads it too, which keeps
                    // the filter applied after a category change.
                    productName = productAutocomplete.getText().toString().trim();
                    // A cancelled java.util.Timer cannot schedule again, so a fresh Timer replaces
                    // it on every edit.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // The TimerTask runs on the timer's own thread, so the
                                        // work that touches views is posted to the UI thread. A
                                        // fragment detached by then makes getActivity() null, and
                                        // the catch below absorbs that.
                                        getActivity().runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A non-empty query filters the current category's
                                                        // products. An empty one rebuilds the adapter on the
                                                        // full list, undoing any earlier filter.
                                                        if (productName.length() > 0) {
                                                            //perform filter operation on array list & passing search text
                                                            performSearch(productName.trim().toLowerCase(), productMasterArrayList);
                                                        } else {
                                                            recyclerAdapter = new ProductsRecyclerAdapter(productMasterArrayList);
                                                            recyclerView.setAdapter(recyclerAdapter);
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

        btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continues only if the cart has at least one row and an outlet is chosen. With no
                // outlet the toast wins even when the cart is empty; with an outlet but an empty
                // cart the alert is shown.
                if (tblCartProductsDao.loadAll().size() > 0 && !strOutletId.isEmpty()) {
                    // Setting the flag makes init skip the dealer search when this fragment's view
                    // is rebuilt on return from the order screen, and show the kept strOutletName
                    // instead.
                    ClassGlobal.ISDealerSelected = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("retailerId", strOutletId);
                    bundle.putString("retailerName", strOutletName);

                    // The order screen gets the outlet id and name as arguments and this fragment
                    // as its callback, so it can later trigger sendMessageToParent.
                    FragmentPlaceOrder orderFragment = new FragmentPlaceOrder();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    orderFragment.setArguments(bundle);
                    orderFragment.setFragmentCalback(FragmentAddProducts.this);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, orderFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Added to the back stack so Back from the order screen returns here rather
                    // than leaving the flow.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                } else if (strOutletId.isEmpty()) {
                    Toast.makeText(getActivity(), "Please select dealer", Toast.LENGTH_SHORT).show();
                } else {
                    new android.app.AlertDialog.Builder(getActivity())
                            .setMessage("Yet No Products Added in Cart.!")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false)
                            .setTitle(getResources().getString(R.string.app_name)).show();
                }
            }
        });

        // Path for an outlet chosen earlier: show its name, load categories when online, and save
        // the order type. Offline, no categories or products load, and nothing retries later.
        if (ClassGlobal.ISDealerSelected) {
            tvDealerName.setText(strOutletName);

            if (cd.isConnectingToInternet()) {
                getCategories();
            }

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("orderTypeId", strOutletId);
            editor.putString("orderType", strUserType);
            // commit() writes the preferences synchronously, so they are on disk before anything
            // after init reads them.
            editor.commit();
        } else {
            // Users who are not of type "Dealer" must pick an outlet from the search dialog; that
            // dialog's selection handler is what calls getCategories.
            if (!strUserType.equals("Dealer")) {
                showDealerSearchDialog();
            } else {
                tvDealerName.setText(strOutletName);

                if (cd.isConnectingToInternet()) {
                    getCategories();
                }

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("orderTypeId", strOutletId);
                editor.putString("orderType", strUserType);
                editor.commit();
            }
        }

        // Shows the quantity already in the cart when the screen opens, since rows may remain from
        // an earlier visit.
        setGrandTotal();
    }


    /**
     * Searches outlets on the server with the user id, the given user type and the typed text,
     * behind a non-cancelable progress dialog. A successful response with a true status is passed
     * to parseResponseFormData; anything else produces a toast.
     */
    public void getDealerDetails(final String strSearchText, final String typeName) {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Wait while loading..!!");
        pd.setCancelable(false);
        pd.show();

        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", strUserId);
            map.put("userType", typeName);
            map.put("searchText", strSearchText);

            MyRetrofit.getRetrofitAPI().getTalukaWiseOutletForOrder(map).enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Response<BaseRetroResponse<ArrayList<DealerName>>> response) {
                    pd.dismiss();
                    // A null body, such as a non-2xx HTTP response, goes to the error branch just
                    // like a false status.
                    if (response.body() != null && response.body().getStatus()) {
                        parseResponseFormData(response.body());
                    } else {
                        // Prefers the server's own message when it is present and non-empty, and
                        // otherwise falls back to the generic error_message string.
                        String error = response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty() ? response.body().getMessage() : getResources().getString(R.string.error_message);
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Throwable t) {
                    pd.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown while building or enqueueing the call reach here; network and
            // server errors arrive through onFailure and onResponse instead.
            pd.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Modal outlet picker: it cannot be cancelled by Back or by touching outside. It closes only
     * through the close icon, which also leaves this screen, or through choosing an outlet in
     * DealerSearchAdapter.
     */
    private void showDealerSearchDialog() {

        popup_dialog = new Dialog(getActivity());
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.dialog_search_dealer);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.setCancelable(false);

        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background inset by 40 pixels on every side, combined with full width,
        // leaves a visible margin around the dialog content.
        InsetDrawable inset = new InsetDrawable(back, 40);
        popup_dialog.getWindow().setBackgroundDrawable(inset);
        popup_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        // Kept in a field because parseResponseFormData and the search watcher both attach
        // adapters to it later.
        recyclerViewDealerSearch = popup_dialog.findViewById(R.id.mRecyclerView);

        ivClose = popup_dialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_dialog.dismiss();
                // Closing without a choice pops the back stack, so the user leaves this screen
                // rather than staying on it with no outlet.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        final EditText mSearchBox = popup_dialog.findViewById(R.id.mSearchBox);

        mSearchBox.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            // A much shorter debounce than the product search: only 50 ms after the last
            // keystroke.
            private final long DELAY = 50; // milliseconds


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                try {
                    final String strSearchText = mSearchBox.getText().toString().trim();
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        getActivity().runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The server is searched only when the text is
                                                        // longer than 2 characters and no results are loaded
                                                        // yet. For example, "ab" just rebinds the empty list
                                                        // and "abc" sends a request. Once results exist,
                                                        // further typing rebinds those same results without
                                                        // a new request.
                                                        if (strSearchText.length() > 2 && dealerArrayList.size() == 0) {
                                                            getDealerDetails(strSearchText, strUserType);
                                                        } else {
                                                            dealerSearchAdapter = new DealerSearchAdapter(dealerArrayList);
                                                            recyclerViewDealerSearch.setAdapter(dealerSearchAdapter);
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

        popup_dialog.show();
    }

    /**
     * Builds the dealer list from a search response, but only when the response carries a
     * non-empty message; otherwise the dialog keeps whatever it showed before.
     */
    private void parseResponseFormData(BaseRetroResponse<ArrayList<DealerName>> response) {
        if (response != null && !response.getMessage().isEmpty()) {
            try {
                // Replacing the field also stops the search watcher from querying the server
                // again, because it checks this list's size.
                dealerArrayList = response.getResult();

                dealerSearchAdapter = new DealerSearchAdapter(dealerArrayList);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                // The layout manager is set here, not when the dialog is built, so the list has no
                // layout manager until the first results arrive.
                recyclerViewDealerSearch.setLayoutManager(linearLayoutManager);

                recyclerViewDealerSearch.setAdapter(dealerSearchAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback from the order screen: true redraws the product rows so they show the cart as it
     * now stands. It assumes a product adapter has already been built by a product load or search.
     */
    @Override
    public void sendMessageToParent(boolean b) {

        if (b) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Case-insensitive substring match on trimmed product names; callers pass text already trimmed
     * and lowercased. A null name counts as "". For example, "oil" matches "Coconut Oil 1L" but
     * not "Ghee". Both branches rebuild the adapter on the filtered list; an empty result also
     * shows a toast.
     */
    private void performSearch(String searchText, ArrayList<ProductMaster> productArrayList1) {
        if (productArrayList1 != null) {
            // Cleared before refilling because the list is a shared field, and the previous
            // adapter may still point at it.
            productFilteredArrayList.clear();
            for (int i = 0; i < productArrayList1.size(); i++) {
                String strFilterName = productArrayList1.get(i).getFld_product_name() != null ? productArrayList1.get(i).getFld_product_name().trim().toLowerCase() : "";
                if (strFilterName.contains(searchText)) {
                    productFilteredArrayList.add(productArrayList1.get(i));
                }
            }
        }

        if (productFilteredArrayList.size() == 0) {
            Toast.makeText(getActivity(), "No Products Found.!", Toast.LENGTH_SHORT).show();
            recyclerAdapter = new ProductsRecyclerAdapter(productFilteredArrayList);
            recyclerView.setAdapter(recyclerAdapter);
            categoryRecyclerAdapter.notifyDataSetChanged();
        } else {
            recyclerAdapter = new ProductsRecyclerAdapter(productFilteredArrayList);
            recyclerView.setAdapter(recyclerAdapter);
            categoryRecyclerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Loads every category (the request map is empty), adds a tab per category in response order,
     * attaches the selection listener, and then loads the first category's products directly.
     */
    private void getCategories() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Wait while loading..!!");
        pd.setCancelable(false);
        pd.show();
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            MyRetrofit.getRetrofitAPI().getCategoriesForOrder(map).enqueue(new Callback<BaseRetroResponse<ArrayList<ProductCategory>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<ProductCategory>>> call, Response<BaseRetroResponse<ArrayList<ProductCategory>>> response) {
                    pd.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // Replacing the field is enough for the category chip adapter, which
                            // reads it on every bind.
                            categoryArrayList = response.body().getResult();

                            for (int i = 0; i < categoryArrayList.size(); i++) {
                                // When the first tab is added, TabLayout selects it automatically,
                                // before any listener is set in this loop. That is why the first
                                // category's products are requested explicitly below, not through
                                // onTabSelected.
                                tabLayout.addTab(tabLayout.newTab().setText(categoryArrayList.get(i).getFld_category_name()));
                                // setOnTabSelectedListener replaces the previously set listener,
                                // so setting it on every pass still leaves exactly one listener.
                                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        // selectedCategoryPosition receives the tab index, which
                                        // the category adapter compares against adapter positions
                                        // when choosing the highlight.
                                        selectedCategoryPosition = tab.getPosition();
                                        // The tab index is used directly as an index into
                                        // categoryArrayList; this holds because tabs were added in
                                        // the list's order.
                                        strCategoryId = String.valueOf(categoryArrayList.get(selectedCategoryPosition).getFld_category_id());
                                        getProducts();
                                    }

                                    @Override
                                    public void onTabUnselected(TabLayout.Tab tab) {

                                    }

                                    @Override
                                    public void onTabReselected(TabLayout.Tab tab) {

                                    }
                                });
                            }

                            // An empty category list adds no tabs and loads no products, so the
                            // product list keeps its previous content.
                            if (categoryArrayList.size() > 0) {
                                categoryRecyclerAdapter.notifyDataSetChanged();
                                strCategoryId = String.valueOf(categoryArrayList.get(0).getFld_category_id());
                                getProducts();
                            }
                        } else {
                            // A false status or a null body shows this toast; any tabs added by an
                            // earlier call stay in place.
                            Toast.makeText(getActivity(), "Something went wrong.!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<ProductCategory>>> call, Throwable t) {
                    pd.dismiss();
                    Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            pd.dismiss();
            Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fetches the products of strCategoryId behind a progress dialog, replaces
     * productMasterArrayList, and reapplies whatever is in the search box. Callers must set
     * strCategoryId first.
     */
    private void getProducts() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Wait while loading..!!");
        pd.setCancelable(false);
        pd.show();
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("categoryId", strCategoryId);
            MyRetrofit.getRetrofitAPI().getProductDetailRates(map).enqueue(new Callback<BaseRetroResponse<ArrayList<ProductMaster>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<ProductMaster>>> call, Response<BaseRetroResponse<ArrayList<ProductMaster>>> response) {
                    pd.dismiss();
                    if (response.body() != null) {
                        // Only a null body is treated as an error here; a false status is not
                        // checked, and its result list is used as is.
                        productMasterArrayList = response.body().getResult();

                        // Read again from the box because this response can arrive long after the
                        // last keystroke, and the filter must match what is shown now.
                        productName = productAutocomplete.getText().toString().trim();

                        if (productMasterArrayList.size() > 0) {

                            if (productName.length() > 0) {
                                //perform filter operation on array list & passing search text
                                performSearch(productName.trim().toLowerCase(), productMasterArrayList);
                            } else {
                                recyclerAdapter = new ProductsRecyclerAdapter(productMasterArrayList);
                                recyclerView.setAdapter(recyclerAdapter);

                                categoryRecyclerAdapter.notifyDataSetChanged();
                                recyclerAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty category still gets a fresh adapter so the previous
                            // category's products disappear from the list.
                            Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                            recyclerAdapter = new ProductsRecyclerAdapter(productMasterArrayList);
                            recyclerView.setAdapter(recyclerAdapter);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Something went wrong.!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<ProductMaster>>> call, Throwable t) {
                    pd.dismiss();
                    Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            pd.dismiss();
            Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }


    private class CategoryRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryName;
        LinearLayout ll_category;
        View view;

        public CategoryRecyclerViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            ll_category = itemView.findViewById(R.id.ll_category);
        }
    }

    /**
     * Chip list of categories; it highlights selectedCategoryPosition, and a tap selects that
     * category and loads its products.
     */
    private class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerViewHolder> {

        @Override
        public CategoryRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_addproducts_category, parent, false);
            return new CategoryRecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final CategoryRecyclerViewHolder holder, final int position) {

            // WRAP_CONTENT width lets each chip size itself to its uppercase name.
            ViewGroup.LayoutParams params = holder.tvCategoryName.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            holder.tvCategoryName.setLayoutParams(params);
            // Upper-cased for display, which requires every category name to be non-null.
            holder.tvCategoryName.setText(categoryArrayList.get(position).getFld_category_name().toUpperCase());


            // Each chip's drawable is chosen on every bind, so a recycled chip cannot keep the
            // highlight of the item it showed before.
            if (position == selectedCategoryPosition) {
                holder.ll_category.setBackground(getResources().getDrawable(R.drawable.selected_rounded_tab));
            } else {
                holder.ll_category.setBackground(getResources().getDrawable(R.drawable.deselected_rounded_tab));
            }

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() gives the chip's position at tap time, rather than the
                    // position captured when the listener was made.
                    selectedCategoryPosition = holder.getAdapterPosition();
                    strCategoryId = String.valueOf(categoryArrayList.get(selectedCategoryPosition).getFld_category_id());

                    getProducts();
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero chips.
            return categoryArrayList != null ? categoryArrayList.size() : 0;
        }
    }

    private class ProductsRecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView productImg;
        TextView tvProductName, tvStrength;
        ImageView imgSubstract;
        TextView tvQty;
        ImageView imgAdd;
        TextView tvProductAmount;
        LinearLayout llQuantityAmount, llTotalQuantityAmount;
        ProgressBar progressView;
        Button btnAddToCart;
        TableRow trProductsSelection;
        TextView tvSelectedProductWeight, tvSelectedProductRate, tvProductDescription;
        TableRow trManageQuantity;
        TextView tvUnitCase, tvTotalQty;
        TableRow trEditQuantity;
        EditText etQuantity;
        /**
         * Holds the watcher this holder attached last, so the next bind can remove it before
         * attaching a new one.
         */
        TextWatcher quantityWatcher;

        public ProductsRecyclerViewHolder(View itemView) {
            super(itemView);
            productImg = itemView.findViewById(R.id.productImg);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvStrength = itemView.findViewById(R.id.tvStrength);
            imgSubstract = itemView.findViewById(R.id.imgSubstract);
            tvQty = itemView.findViewById(R.id.tvQty);
            imgAdd = itemView.findViewById(R.id.imgAdd);
            tvProductAmount = itemView.findViewById(R.id.tvProductAmount);
            llQuantityAmount = itemView.findViewById(R.id.llQuantityAmount);
            llTotalQuantityAmount = itemView.findViewById(R.id.llTotalQuantityAmount);
            progressView = itemView.findViewById(R.id.progressView);
            btnAddToCart = itemView.findViewById(R.id.btnAddToCart);
            trProductsSelection = itemView.findViewById(R.id.trProductsSelection);
            tvSelectedProductWeight = itemView.findViewById(R.id.tvSelectedProductWeight);
            tvSelectedProductRate = itemView.findViewById(R.id.tvSelectedProductRate);
            tvProductDescription = itemView.findViewById(R.id.tvProductDescription);
            trManageQuantity = itemView.findViewById(R.id.trManageQuantity);
            tvUnitCase = itemView.findViewById(R.id.tvUnitCase);
            tvTotalQty = itemView.findViewById(R.id.tvTotalQty);
            trEditQuantity = itemView.findViewById(R.id.trEditQuantity);
            etQuantity = itemView.findViewById(R.id.etQuantity);
        }
    }

    /**
     * Product rows over either the full or the filtered list, whichever reference it was built
     * with. A row shows the add-to-cart button while none of its variants is in the cart.
     * Otherwise it shows the quantity editor for the variant whose index is stored through
     * setSelectedProductPosition.
     */
    private class ProductsRecyclerAdapter extends RecyclerView.Adapter<ProductsRecyclerViewHolder> {

        ArrayList<ProductMaster> productArrayList;

        public ProductsRecyclerAdapter(ArrayList<ProductMaster> productArrayList) {
            this.productArrayList = productArrayList;
        }

        @Override
        public ProductsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_add_product, parent, false);
            return new ProductsRecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ProductsRecyclerViewHolder holder, final int position) {

            // Captured as final so the click listeners below act on this row's product even after
            // the bind ends.
            final ProductMaster product = productArrayList.get(position);
            // The watcher of the product this row showed before is removed, so the quantity set
            // below and later edits reach only this product.
            holder.etQuantity.removeTextChangedListener(holder.quantityWatcher);

            productDetailsArrayList = productArrayList.get(position).getProductDetails();
            holder.tvProductName.setText(product.getFld_product_name());

            holder.tvProductDescription.setText(product.getFld_product_short_details());

            // Walks the variants in order and shows the first one that has a cart row. Variants
            // without one before it reset the row to the add-button state using variant 0's data,
            // and a later match overwrites that. For variants A, B and C with only B in the cart,
            // A resets the row, then B fills it and the loop stops.
            if (productDetailsArrayList.size() > 0) {

                for (int i = 0; i < productDetailsArrayList.size(); i++) {
                    TblCartProducts cartProducts = tblCartProductsDao.load(productDetailsArrayList.get(i).getFld_product_details_id());
                    if (cartProducts != null) {

                        int totalCasesQty = cartProducts.getCaseQuantity();
                        int totalQuantity = cartProducts.getQuantity();
                        float TotalAmount = cartProducts.getTotalAmount();

                        ProductDetails details = productDetailsArrayList.get(i);

                        // On ProductDetails, quantity holds the number of cases and total quantity
                        // holds the number of units; the cart's caseQuantity and quantity mirror
                        // these, so the cart values are copied across here.
                        details.setQuantity(totalCasesQty);
                        details.setTotalAmount(TotalAmount);
                        details.setTotalQuantity(totalQuantity);

                        holder.tvQty.setText(String.valueOf(details.getQuantity()));
                        // The amount is shown rounded through ClassGlobal.round to 2 places.
                        holder.tvProductAmount.setText(String.format("%s", ClassGlobal.round(details.getTotalAmount(), 2)));
                        holder.tvSelectedProductWeight.setText(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));
                        holder.tvSelectedProductRate.setText(String.format("(%s)", details.getFld_rate_with_gst()));
                        holder.tvUnitCase.setText(String.valueOf(details.getFld_units_per_case()));
                        holder.trEditQuantity.setVisibility(View.VISIBLE);
                        holder.btnAddToCart.setVisibility(View.GONE);
                        holder.trManageQuantity.setVisibility(View.GONE);
                        holder.tvProductAmount.setVisibility(View.VISIBLE);
                        holder.llTotalQuantityAmount.setVisibility(View.INVISIBLE);
                        holder.tvTotalQty.setText(String.valueOf(details.getTotalQuantity()));
                        holder.etQuantity.setText(String.valueOf(details.getQuantity()));
                        // Recording the variant index lets plus, minus and the quantity box act on
                        // this same variant.
                        productArrayList.get(position).setSelectedProductPosition(i);
                        break;
                    } else {
                        holder.btnAddToCart.setVisibility(View.VISIBLE);
                        holder.trEditQuantity.setVisibility(View.GONE);
                        holder.trManageQuantity.setVisibility(View.GONE);
                        holder.tvProductAmount.setVisibility(View.GONE);
                        // The add-button state always describes variant 0, which the earlier size
                        // check guarantees exists.
                        holder.tvUnitCase.setText(String.valueOf(productArrayList.get(position).getProductDetails().get(0).getFld_units_per_case()));
                        holder.llTotalQuantityAmount.setVisibility(View.GONE);
                        holder.tvProductAmount.setText(String.format("%s", ClassGlobal.round(productArrayList.get(position).getProductDetails().get(0).getFld_rate_with_gst(), 2)));
                        holder.tvSelectedProductWeight.setText(String.format("%s %s", productArrayList.get(position).getProductDetails().get(0).getFld_packing(), productArrayList.get(position).getProductDetails().get(0).getFld_unit()));
                        holder.tvSelectedProductRate.setText(String.format("(%s)", productArrayList.get(position).getProductDetails().get(0).getFld_rate_with_gst()));
                    }
                }
            }

            // Adds one case to the selected variant. Cases come from its cart row when there is
            // one, else from the in-memory details; amount = units per case × rate × cases, and
            // units = units per case × cases. For example, 12 per case at 10.0 going from 2 to 3
            // cases gives 36 units and 360.0.
            holder.imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetails pDetails = productArrayList.get(position).getProductDetails().get(product.getSelectedProductPosition());


                    TblCartProducts cartProducts = tblCartProductsDao.load(pDetails.getFld_product_details_id());

                    int caseQuantity = cartProducts != null ? cartProducts.getCaseQuantity() : pDetails.getQuantity();
                    caseQuantity++;

                    final float MRPAmount = Integer.valueOf(pDetails.getFld_units_per_case()) * pDetails.getFld_rate_with_gst() * caseQuantity;
                    final float declaredQuantity = Integer.valueOf(pDetails.getFld_units_per_case()) * caseQuantity;

                    //Update Original Products Arraylist
                    pDetails.setQuantity(caseQuantity);
                    pDetails.setTotalAmount(MRPAmount);
                    pDetails.setTotalQuantity((int) declaredQuantity);

                    holder.tvTotalQty.setText(String.valueOf(pDetails.getTotalQuantity()));
                    holder.tvQty.setText(String.valueOf(pDetails.getQuantity()));
                    holder.tvProductAmount.setText(String.format("%s", String.valueOf(ClassGlobal.round(pDetails.getTotalAmount(), 2))));


                    // The cart row is updated in place and the grand total refreshed; any
                    // exception is only printed, leaving the screen values already changed above.
                    try {
                        cartProducts.setCaseQuantity(caseQuantity);
                        cartProducts.setTotalAmount(MRPAmount);
                        cartProducts.setQuantity((int) declaredQuantity);
                        tblCartProductsDao.update(cartProducts);
                        setGrandTotal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Removes one case from the selected variant, reading its starting counts from the
            // cart row when there is one. Above one case it decrements; at one case or fewer it
            // removes the variant, as the comment below describes.
            holder.imgSubstract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetails pDetails = productArrayList.get(position).getProductDetails().get(product.getSelectedProductPosition());


                    TblCartProducts cartProducts = tblCartProductsDao.load(pDetails.getFld_product_details_id());

                    int caseQuantity = cartProducts != null ? cartProducts.getCaseQuantity() : pDetails.getQuantity();
                    int totalQuantity = cartProducts != null ? cartProducts.getQuantity() : pDetails.getTotalQuantity();

                    // Going down from one case, or from none, removes the variant. Its cart row is
                    // deleted, and the row then switches to the first other variant of this
                    // product still in the cart, if any.
                    if (caseQuantity <= 1) {
                        // The in-memory variant is zeroed first so a later rebind without a cart
                        // row shows nothing for it.
                        pDetails.setQuantity(0);
                        pDetails.setTotalQuantity(0);
                        pDetails.setTotalAmount(0);

                        holder.btnAddToCart.setVisibility(View.VISIBLE);
                        holder.trManageQuantity.setVisibility(View.GONE);
                        holder.tvProductAmount.setVisibility(View.GONE);
                        holder.llTotalQuantityAmount.setVisibility(View.GONE);


                        try {
                            // The cart row is deleted before the scan below, so the scan cannot
                            // find the variant just removed.
                            tblCartProductsDao.deleteByKey(pDetails.getFld_product_details_id());
                            productDetailsArrayList = productArrayList.get(position).getProductDetails();
                            if (productDetailsArrayList.size() > 0) {

                                for (int i = 0; i < productDetailsArrayList.size(); i++) {
                                    TblCartProducts cProducts = tblCartProductsDao.load(productDetailsArrayList.get(i).getFld_product_details_id());
                                    if (cProducts != null) {

                                        int casesQty = cProducts.getCaseQuantity();
                                        float totalAmount = cProducts.getTotalAmount();

                                        // pDetails now points at the found variant, so the refresh
                                        // after this branch shows that variant's cases and amount.
                                        pDetails = productDetailsArrayList.get(i);

                                        productDetailsArrayList.get(i).setQuantity(casesQty);
                                        productDetailsArrayList.get(i).setTotalAmount(totalAmount);

                                        holder.tvQty.setText(String.valueOf(pDetails.getQuantity()));
                                        holder.tvProductAmount.setText(String.format("%s", ClassGlobal.round(pDetails.getTotalAmount(), 2)));
                                        holder.tvUnitCase.setText(String.valueOf(pDetails.getFld_units_per_case()));
                                        holder.tvSelectedProductWeight.setText(String.format("%s %s", pDetails.getFld_packing(), pDetails.getFld_unit()));
                                        holder.tvSelectedProductRate.setText(String.format("(%s)", pDetails.getFld_rate_with_gst()));

                                        holder.btnAddToCart.setVisibility(View.GONE);
                                        holder.trManageQuantity.setVisibility(View.VISIBLE);
                                        holder.tvProductAmount.setVisibility(View.VISIBLE);

                                        // Makes the found variant the one that plus, minus and the
                                        // quantity box act on.
                                        productArrayList.get(position).setSelectedProductPosition(i);
                                        break;
                                    } else {
                                        holder.btnAddToCart.setVisibility(View.VISIBLE);
                                        holder.trManageQuantity.setVisibility(View.GONE);
                                        holder.tvProductAmount.setVisibility(View.GONE);
                                        holder.tvSelectedProductWeight.setText(String.format("%s %s", productArrayList.get(position).getProductDetails().get(0).getFld_packing(), productArrayList.get(position).getProductDetails().get(0).getFld_unit()));
                                        holder.tvSelectedProductRate.setText(String.format("(%s)", productArrayList.get(position).getProductDetails().get(0).getFld_rate_with_gst()));
                                    }
                                }

                            }

                            setGrandTotal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Units are lowered by one case's worth from the stored count, not
                        // recomputed. For example, 12 per case at 10.0 with 3 cases and 36 units
                        // becomes 2 cases, 24 units and 240.0.
                        caseQuantity--;
                        totalQuantity = totalQuantity - Integer.valueOf(pDetails.getFld_units_per_case());

                        final float MRPAmount = Integer.valueOf(pDetails.getFld_units_per_case()) * caseQuantity * Float.valueOf(pDetails.getFld_rate_with_gst());

                        //Update Original Products Arraylist
                        pDetails.setQuantity(caseQuantity);
                        pDetails.setTotalAmount(MRPAmount);
                        pDetails.setTotalQuantity(totalQuantity);


                        // Writes the new in-memory values back into the cart row and refreshes the
                        // grand total.
                        try {
                            cartProducts.setQuantity(pDetails.getTotalQuantity());
                            cartProducts.setCaseQuantity(pDetails.getQuantity());
                            cartProducts.setTotalAmount(pDetails.getTotalAmount());
                            tblCartProductsDao.update(cartProducts);
                            setGrandTotal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs after either branch; after a removal it shows whatever pDetails points
                    // at, the zeroed variant or the one switched to.
                    holder.tvTotalQty.setText(String.valueOf(pDetails.getTotalQuantity()));
                    holder.tvQty.setText(String.valueOf(pDetails.getQuantity()));
                    holder.tvProductAmount.setText(String.format("%s", String.valueOf(ClassGlobal.round(pDetails.getTotalAmount(), 2))));

                }
            });


            // Tapping the variant row opens the variant dialog. Choosing a variant that is already
            // in the cart only shows its cart values; choosing one that is not adds it with one
            // case. For example, a variant at 25.5 with 4 per case is added with 4 units and an
            // amount of 102.0.
            holder.trProductsSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    productDetailsArrayList = new ArrayList<>();
                    productDetailsArrayList = productArrayList.get(position).getProductDetails();
                    String strProductName = product.getFld_product_name();

                    productsDialog(productDetailsArrayList, strProductName, new SelectionCallback() {
                        @Override
                        public void onItemSelected(int categoryId, int selectedPosition) {

                            holder.llQuantityAmount.setVisibility(View.VISIBLE);
                            holder.llTotalQuantityAmount.setVisibility(View.INVISIBLE);
                            holder.btnAddToCart.setVisibility(View.GONE);
                            holder.trManageQuantity.setVisibility(View.GONE);
                            holder.tvProductAmount.setVisibility(View.VISIBLE);
                            holder.trEditQuantity.setVisibility(View.VISIBLE);

                            // Recorded before the cart lookup so later plus and minus taps use the
                            // newly chosen variant in either case.
                            productArrayList.get(position).setSelectedProductPosition(selectedPosition);

                            ProductDetails details = productDetailsArrayList.get(selectedPosition);
                            TblCartProducts cartProducts = tblCartProductsDao.load(details.getFld_product_details_id());

                            if (cartProducts != null) {
                                holder.tvSelectedProductWeight.setText(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));
                                holder.tvSelectedProductRate.setText(String.format("(%s)", details.getFld_rate_with_gst()));

                                holder.tvQty.setText(String.valueOf(cartProducts.getCaseQuantity()));
                                // This amount is shown without the 2-place rounding the other
                                // paths apply.
                                holder.tvProductAmount.setText(String.valueOf(cartProducts.getTotalAmount()));
                            } else {
                                holder.tvSelectedProductWeight.setText(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));
                                holder.tvSelectedProductRate.setText(String.format("(%s)", details.getFld_rate_with_gst()));

                                details.setQuantity(1);
                                final float MRPAmount = details.getFld_rate_with_gst() * Integer.valueOf(details.getFld_units_per_case());
                                details.setTotalAmount(MRPAmount);

                                holder.tvTotalQty.setText(String.valueOf(details.getFld_units_per_case()));
                                holder.tvUnitCase.setText(String.valueOf(details.getFld_units_per_case()));
                                holder.tvQty.setText(String.valueOf(details.getQuantity()));
                                holder.tvProductAmount.setText(String.format("%s", String.valueOf(ClassGlobal.round(details.getTotalAmount(), 2))));
                                holder.etQuantity.setText(String.valueOf(details.getQuantity()));

                                try {
                                    TblCartProducts prd = new TblCartProducts();
                                    prd.setProductDetailsId(details.getFld_product_details_id());
                                    prd.setProductId(product.getFld_product_id());
                                    prd.setMrp(details.getFld_rate_with_gst());
                                    //Cases Quantity
                                    prd.setCaseQuantity(details.getQuantity());
                                    // A new row always holds one case, so its units equal units
                                    // per case.
                                    prd.setQuantity(Integer.valueOf(details.getFld_units_per_case()));
                                    prd.setUnitsPerCase(details.getFld_units_per_case());
                                    prd.setTotalAmount(details.getFld_rate_with_gst() * Integer.valueOf(details.getFld_units_per_case()));
                                    prd.setPackingSize(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));
                                    prd.setProductName(product.getFld_product_name());
                                    prd.setCategoryId(Integer.valueOf(product.getFld_category_id()));
                                    prd.setProductImage(product.getFld_product_path());
                                    prd.setProductDescription(product.getFld_product_short_details());
                                    // insertOrReplace keys on the details id, so re-adding a
                                    // variant overwrites its existing row instead of adding
                                    // another.
                                    tblCartProductsDao.insertOrReplace(prd);
                                    setGrandTotal();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Unchecking a variant in the dialog has already deleted its cart row, so
                        // every row is rebound to read the cart afresh.
                        @Override
                        public void onItemDeSelected(int categoryId, int selectedPosition) {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            // Unlike the variant row above, choosing here always resets the chosen variant to one
            // case and writes that to the cart, replacing any row it already had.
            holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    productDetailsArrayList = new ArrayList<>();
                    productDetailsArrayList = productArrayList.get(position).getProductDetails();
                    String strProductName = product.getFld_product_name();

                    productsDialog(productDetailsArrayList, strProductName, new SelectionCallback() {
                        @Override
                        public void onItemSelected(int categoryId, int selectedPosition) {
                            holder.btnAddToCart.setVisibility(View.GONE);
                            holder.trManageQuantity.setVisibility(View.GONE);
                            holder.tvProductAmount.setVisibility(View.VISIBLE);
                            holder.llTotalQuantityAmount.setVisibility(View.INVISIBLE);
                            holder.trEditQuantity.setVisibility(View.VISIBLE);

                            productArrayList.get(position).setSelectedProductPosition(selectedPosition);

                            // The same list the dialog was built from, so selectedPosition indexes
                            // it directly.
                            ProductDetails details = product.getProductDetails().get(selectedPosition);
                            details.setQuantity(1);
                            details.setTotalQuantity(details.getFld_units_per_case());

                            final float MRPAmount = details.getFld_rate_with_gst() * Integer.valueOf(details.getFld_units_per_case());
                            details.setTotalAmount(MRPAmount);

                            holder.tvUnitCase.setText(String.valueOf(details.getFld_units_per_case()));
                            holder.tvQty.setText(String.valueOf(details.getQuantity()));
                            holder.tvProductAmount.setText(String.format("%s", Double.valueOf(ClassGlobal.round(details.getTotalAmount(), 2))));
                            holder.tvTotalQty.setText(String.valueOf(details.getFld_units_per_case()));

                            holder.tvSelectedProductWeight.setText(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));
                            holder.tvSelectedProductRate.setText(String.format("(%s)", details.getFld_rate_with_gst()));

                            holder.etQuantity.setText(String.valueOf(details.getQuantity()));

                            try {
                                TblCartProducts prd = new TblCartProducts();
                                prd.setProductDetailsId(details.getFld_product_details_id());
                                prd.setProductId(product.getFld_product_id());
                                prd.setMrp(details.getFld_rate_with_gst());
                                //Cases Quantity
                                prd.setCaseQuantity(details.getQuantity());
                                prd.setUnitsPerCase(details.getFld_units_per_case());
                                prd.setTotalAmount(details.getFld_rate_with_gst() * Integer.valueOf(details.getFld_units_per_case()));
                                prd.setPackingSize(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));
                                prd.setQuantity(details.getFld_units_per_case());
                                prd.setProductName(product.getFld_product_name());
                                prd.setCategoryId(Integer.valueOf(product.getFld_category_id()));
                                prd.setProductImage(product.getFld_product_path());
                                prd.setProductDescription(product.getFld_product_short_details());
                                // Written with the same fields and values as the variant row's
                                // insert, so both paths leave the same cart row for a new variant.
                                tblCartProductsDao.insertOrReplace(prd);
                                setGrandTotal();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onItemDeSelected(int categoryId, int selectedPosition) {
                            notifyDataSetChanged();
                        }
                    });
                }
            });

            // Debounced quantity entry, stored on the holder so the next bind can detach it. 500
            // ms after the last edit, every variant of this product that has a cart row gets the
            // typed case count, its units and amount are recomputed, and the row and total are
            // refreshed.
            holder.etQuantity.addTextChangedListener(holder.quantityWatcher = new TextWatcher() {
                private Timer timer = new Timer();
                private final long DELAY = 500; // milliseconds

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    // An empty box also hides the soft keyboard.
                    if (s.length() <= 0) {
                        ClassGlobal.hideKeyboard(getActivity());
                    }

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    try {
                        productName = productAutocomplete.getText().toString().trim();
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            getActivity().runOnUiThread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Reads this row's variants again at fire time
                                                            // because the shared scratch list may point at
                                                            // another row by then.
                                                            productDetailsArrayList = productArrayList.get(position).getProductDetails();
                                                            if (productDetailsArrayList.size() > 0) {
                                                                for (int i = 0; i < productDetailsArrayList.size(); i++) {
                                                                    TblCartProducts cartProducts = tblCartProductsDao.load(productDetailsArrayList.get(i).getFld_product_details_id());
                                                                    if (cartProducts != null) {
                                                                        try {
                                                                            final int declaredQuantity;
                                                                            final String strQty;
                                                                            float MRPAmount = 0;

                                                                            // Empty text counts as one case. "0" clears the box,
                                                                            // and that change fires this watcher again, so the
                                                                            // later pass sees the empty text.
                                                                            if (!holder.etQuantity.getText().toString().trim().equalsIgnoreCase("0")) {
                                                                                if (!holder.etQuantity.getText().toString().trim().isEmpty()) {
                                                                                    strQty = holder.etQuantity.getText().toString().trim();
                                                                                    // Units = typed cases × the cart row's units per
                                                                                    // case. For example, "3" with 6 per case gives 18
                                                                                    // units, and at a rate of 12.0 an amount of 216.0.
                                                                                    int qty = Integer.parseInt(strQty);
                                                                                    int unit = cartProducts.getUnitsPerCase();
                                                                                    declaredQuantity = qty * unit;
                                                                                } else {
                                                                                    strQty = "1";
                                                                                    int qty = Integer.parseInt("1");
                                                                                    int unit = cartProducts.getUnitsPerCase();
                                                                                    declaredQuantity = qty * unit;
                                                                                }
                                                                            } else {
                                                                                // With strQty empty, the Integer.parseInt calls
                                                                                // below throw NumberFormatException, which the outer
                                                                                // catch absorbs, so nothing is written for this
                                                                                // variant on this pass.
                                                                                strQty = "";
                                                                                declaredQuantity = 0;
                                                                                holder.etQuantity.setText("");
                                                                            }

                                                                            // Amount = rate × units, the same result as the plus
                                                                            // button's units per case × rate × cases.
                                                                            float MRP = productDetailsArrayList.get(i).getFld_rate_with_gst();
                                                                            MRPAmount = MRP * declaredQuantity;


                                                                            //Update Original Products Arraylist
                                                                            productDetailsArrayList.get(i).setQuantity(Integer.parseInt(strQty));
                                                                            // The in-memory variant is updated as well as the
                                                                            // cart row, so a rebind without reloading from the
                                                                            // server still shows the new totals.
                                                                            productDetailsArrayList.get(i).setTotalAmount(MRPAmount);
                                                                            productDetailsArrayList.get(i).setTotalQuantity(declaredQuantity);

                                                                            holder.tvTotalQty.setText(String.valueOf(productDetailsArrayList.get(i).getTotalQuantity()));
                                                                            holder.tvProductAmount.setText(String.format("%s", String.valueOf(ClassGlobal.round(productDetailsArrayList.get(i).getTotalAmount(), 2))));

                                                                            // The cart keeps units in quantity and cases in
                                                                            // caseQuantity, matching the other write paths.
                                                                            try {
                                                                                cartProducts.setQuantity(declaredQuantity);
                                                                                cartProducts.setTotalAmount(MRPAmount);
                                                                                cartProducts.setCaseQuantity(Integer.parseInt(strQty));
                                                                                tblCartProductsDao.update(cartProducts);
                                                                                setGrandTotal();
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        } catch (NumberFormatException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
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


    /**
     * Outlet search results. Each row shows name and mobile number; a tap chooses that outlet,
     * then either warns about an incomplete outlet or loads categories, and closes the search
     * dialog.
     */
    private class DealerSearchAdapter extends RecyclerView.Adapter<DealerRecyclerViewHolder> {

        ArrayList<DealerName> dealerNameArrayList;

        public DealerSearchAdapter(ArrayList<DealerName> dealerNameArrayList) {
            this.dealerNameArrayList = dealerNameArrayList;
        }

        @Override
        public DealerRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_dealer_search, parent, false);
            return new DealerRecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final DealerRecyclerViewHolder holder, final int position) {

            final DealerName dealerName = dealerNameArrayList.get(position);
            holder.tvDealerName.setText(dealerName.getFld_outlet_name() + " ( " + dealerName.getFld_outletper_mobile() + " )");
            tvDealerName.setText(dealerName.getFld_outlet_name());

            holder.llSelectDealer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Name and id are stored before the state check, so the confirm button's
                    // outlet test passes even for an outlet the alert below warns about.
                    strOutletName = dealerName.getFld_outlet_name();
                    strOutletId = dealerName.getOutlet_id();
                    strOutletStateId = dealerName.getFld_outlet_state();
                    tvDealerName.setText(dealerName.getFld_outlet_name());

                    // a state id of "0" means the outlet profile is incomplete
                    if (strOutletStateId.equals("0")) {
                        // OK on the alert pops the back stack, leaving this screen.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            }
                        };
                        new AlertDialog.Builder(getActivity())
                                .setMessage("This " + strOutletName + " Information is not filled ..!")
                                .setPositiveButton("OK", dialogClickListener).setCancelable(false)
                                .setTitle("Alert").show();
                    } else {
                        // A usable outlet starts the normal flow of categories followed by
                        // products.
                        getCategories();
                    }
                    // The search dialog closes whichever branch ran above.
                    popup_dialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return dealerNameArrayList != null ? dealerNameArrayList.size() : 0;
        }
    }

    /**
     * Static: it keeps only view references and needs nothing from the fragment.
     */
    private static class DealerRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvDealerName;
        LinearLayout llSelectDealer;

        private DealerRecyclerViewHolder(View itemView) {
            super(itemView);
            tvDealerName = itemView.findViewById(R.id.tvDealerName);
            llSelectDealer = itemView.findViewById(R.id.llSelectDealer);
        }
    }

    public static class ProductDetailsRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tv_weight, tv_rate, tv_mrp, tv_product_name;
        CheckBox checkProduct;
        View view;

        public ProductDetailsRecyclerViewHolder(View itemView) {
            super(itemView);

            tv_weight = itemView.findViewById(R.id.tv_weight);
            tv_rate = itemView.findViewById(R.id.tv_rate);
            tv_mrp = itemView.findViewById(R.id.tv_mrp);
            checkProduct = itemView.findViewById(R.id.checkProduct);
            view = itemView;
        }
    }


    /**
     * Variant list inside the variant dialog. Each checkbox shows whether its variant has a cart
     * row. Checking it or tapping the row reports a selection; unchecking deletes the variant's
     * cart row and reports a deselection. Every action then closes the dialog.
     */
    public class ProductDetailsRecyclerViewAdapter extends RecyclerView.Adapter<ProductDetailsRecyclerViewHolder> {
        ArrayList<ProductDetails> productList;
        SelectionCallback selectionCallback;

        public ProductDetailsRecyclerViewAdapter(ArrayList<ProductDetails> dList, SelectionCallback selectionCallback) {
            productList = dList;
            this.selectionCallback = selectionCallback;
        }

        /**
         * Returning the position makes every row its own view type, so the list never reuses a
         * holder from one position at another.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public ProductDetailsRecyclerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spinner_custom_dropdown, parent, false);
            return new ProductDetailsRecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ProductDetailsRecyclerViewHolder holder, final int position) {

            // Each row shows the variant's packing and unit, for example "500 ml".
            holder.tv_weight.setText(String.format("%s %s", productList.get(position).getFld_packing(), productList.get(position).getFld_unit()));

            try {
                // The checked state is set before the listener is attached, so binding does not
                // trigger a selection or a delete.
                TblCartProducts prd = tblCartProductsDao.load(productList.get(position).getFld_product_details_id());
                holder.checkProduct.setChecked(prd != null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                holder.checkProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Selection only reports the index; the caller decides whether to insert a
                        // cart row or just show the existing one.
                        if (isChecked) {
                            selectionCallback.onItemSelected(0, position);
                            popup_dialog_products.dismiss();
                        } else {
                            // The cart row is deleted here, before the caller rebinds the product
                            // list.
                            tblCartProductsDao.deleteByKey(productList.get(position).getFld_product_details_id());
                            selectionCallback.onItemDeSelected(0, position);
                            popup_dialog_products.dismiss();
                        }
                    }
                });
                // Sets the same state again; the box already shows it, so the listener above does
                // not fire.
                TblCartProducts prd = tblCartProductsDao.load(productList.get(position).getFld_product_details_id());
                holder.checkProduct.setChecked(prd != null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A tap anywhere on the row selects the variant even when its box is already checked,
            // which lets the caller show that variant's cart values.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectionCallback.onItemSelected(0, position);
                    popup_dialog_products.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return productList != null ? productList.size() : 0;
        }


    }

    /**
     * Builds a fresh variant dialog for one product, titled with the product name, and stores it
     * in the static field that the adapter dismisses. The list gets an adapter only when there are
     * variants, so an empty list shows just the title and close icon.
     */
    private void productsDialog(ArrayList<ProductDetails> prokDetailsList, String strProductName, SelectionCallback selectionCallback) {

        popup_dialog_products = new Dialog(getActivity());
        popup_dialog_products.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog_products.setContentView(R.layout.dialog_products);
        popup_dialog_products.setCanceledOnTouchOutside(false);

        // A transparent window background, so only the layout's own shape is visible.
        popup_dialog_products.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        RecyclerView rv = popup_dialog_products.findViewById(R.id.rvProducts);
        TextView tvProductName = popup_dialog_products.findViewById(R.id.tvProductName);
        try {
            ImageView imgClose = popup_dialog_products.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup_dialog_products.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvProductName.setText(strProductName);

        ProductDetailsRecyclerViewAdapter adapter = new ProductDetailsRecyclerViewAdapter(prokDetailsList, selectionCallback);

        if (prokDetailsList.size() > 0) {
            rv.setHasFixedSize(true);
            rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv.setItemAnimator(new DefaultItemAnimator());
            rv.setAdapter(adapter);
        }

        // Unlike the dealer dialog, this one can be dismissed with Back, though not by touching
        // outside.
        popup_dialog_products.show();
    }

    /**
     * Calls the shared ClassGlobal resume hook and then redraws the product rows, so cart changes
     * made while this fragment was paused are shown.
     */
    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();

        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();

    }

    /**
     * Sums the units (quantity) of every cart row, across all outlets and categories, into a
     * double and shows it. For example, rows of 24 and 6 units display as "30.0". Errors are
     * printed and the previous figure is left unchanged.
     */
    public void setGrandTotal() {

        try {

            List<TblCartProducts> list = tblCartProductsDao.loadAll();
            double strQty = 0.0;

            // Adds each row's units, not its cases, so 2 cases of 12 count as 24.
            for (int i = 0; i < list.size(); i++) {
                strQty += list.get(i).getQuantity();
            }

            tvQty.setText(String.valueOf(strQty));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
