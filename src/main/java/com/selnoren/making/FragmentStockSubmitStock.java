/*
 * Runs a stock-entry screen for one dealer. On open it reads the device location and address, then
 * shows a dialog that cannot be cancelled, where the user picks a stock date and searches dealers
 * by name. Picking a dealer loads product categories from the server as tabs. Each tab's products
 * are fetched, stored in a local greenDAO table and listed with editable case and unit counts; a
 * closing total and value are recomputed after a short pause in typing. Submit gathers every
 * stored row with closing units above zero and posts it with the dealer, category, date, location
 * and signature file name. The lists, dealer id, category id and date are fields shared by the
 * callbacks, so a dealer must be chosen before categories or stock can load.
 */
package com.selnoren.making;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.greendaodb.TblStockProducts;
import com.selnoren.greendaodb.TblStockProductsDao;
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.Category;
import com.selnoren.model.DealerName;
import com.selnoren.model.Product;
import com.selnoren.utils.App;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.FragmentCallback;
import com.selnoren.utils.GPSTracker;
import com.selnoren.utils.MyRetrofit;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements FragmentCallback so the signature screen it opens can report back;
 * sendMessageToParent then reloads the signature thumbnail.
 */
public class FragmentStockSubmitStock extends Fragment implements FragmentCallback {
    View rootView;
    private TextInputEditText etStockDate;
    /**
     * Request state shared by the callbacks. empId comes from shared preferences, strDealerId from
     * the chosen dealer row, stockDate from the date field and address from the geocoder. Each
     * starts empty, so a request made before its source step sends an empty value.
     */
    String empId = "", categoryId = "", stockDate = "", address = "", strDealerId = "", strUserType = "";
    TblStockProductsDao tblStockProductsDao;
    RecyclerView recyclerView, recyclerViewDealerSearch;
    Button btnSubmitStock;
    /**
     * stockCompareProductsList holds the rows of the current category; the stock adapter binds it
     * and edits it in place. stockProductsList is scratch space for table loads and is cleared or
     * replaced by several methods.
     */
    List<TblStockProducts> stockProductsList, stockCompareProductsList, stockApplyToRecyclerviewProductsList;
    /**
     * Rows that addStock sends, rebuilt from the table on each submit.
     */
    List<TblStockProducts> finalStockProductsList = new ArrayList<>();
    ClassConnectionDetector cd;
    /**
     * Null until GPSTracker reports that it can get a location; addStock sends them as text either
     * way.
     */
    Double latitude, longitude;
    private GPSTracker gpsTracker;
    StockRecyclerAdapter recyclerAdapter = new StockRecyclerAdapter();
    ImageView ivFragmentHeader, ivClose;
    CategoryRecyclerAdapter categoryRecyclerAdapter = new CategoryRecyclerAdapter();
    ArrayList<DealerName> dealerArrayList = new ArrayList<>();
    /**
     * stockForMonth holds the zero-based month of the chosen date. selectedCategoryPosition holds
     * a category id after a tab is selected, but an adapter position after a category row is
     * tapped.
     */
    private int stockForMonth = 0, selectedCategoryPosition = 0;
    ArrayList<Category> categoryArrayList = new ArrayList<>();
    TabLayout tabLayout;
    TextView tvHeaderText, tvDealerName;
    DealerSearchAdapter dealerSearchAdapter;
    /**
     * Static, so it points at the thumbnail of the most recently created instance of this
     * fragment.
     */
    public static ImageView img_signature;
    String strCategoryId = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_submit_stock, container, false);
        // init looks up its views in rootView, so it must run after the inflate above.
        init();
        return rootView;
    }

    /**
     * Wires the screen in a fixed order: location, then the signature thumbnail and its click,
     * then the stock list, DAO and connection checker, and last the dealer dialog, whose choice
     * drives every later load. The DAO and connection checker must exist before a dealer can be
     * picked, because the pick and the tab handlers use both.
     */
    private void init() {
        stockProductsList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission request is asynchronous. On a first run, the location read below
            // happens before the user answers and may find nothing.
            checkPermission();
        }

        gpsTracker = new GPSTracker(getActivity());
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getNetworkLatitude();
            longitude = gpsTracker.getNetworkLongitude();
            // Passed in the helper's own parameter order, longitude then latitude. The helper
            // hands them to the geocoder latitude first.
            getGeoAddress(getActivity(), longitude, latitude);
        }

        stockCompareProductsList = new ArrayList<>();
        stockApplyToRecyclerviewProductsList = new ArrayList<>();

        tabLayout = rootView.findViewById(R.id.tabLayout);
        tvDealerName = rootView.findViewById(R.id.tvDealerName);
        img_signature = rootView.findViewById(R.id.img_signature);

        try {
            // Shows the stored signature file when a name is set, otherwise the placeholder. Any
            // exception falls back to the placeholder.
            if (!ClassGlobal.SIGNATURE_IMAGE_NAME.equals("")) {
                img_signature.setImageBitmap(BitmapFactory.decodeFile(Environment.DIRECTORY_PICTURES + "/2131755039/" + ClassGlobal.SIGNATURE_IMAGE_NAME));
            } else {
                img_signature.setImageResource(R.mipmap.signature);
            }
        } catch (Exception e) {
            e.printStackTrace();
            img_signature.setImageResource(R.mipmap.signature);
        }

        img_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds the signature screen on top of this one instead of replacing it, so this
                // fragment's view and its typed entries stay alive. The back stack entry lets Back
                // return here, and the registered callback lets that screen ask for the thumbnail
                // to be reloaded.
                FragmentSignature fragmentSignature = new FragmentSignature();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentSignature.setFragmentCallback(FragmentStockSubmitStock.this);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.content_frame, fragmentSignature);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Runs the same reload the signature screen triggers. It reads from the app's external
        // pictures directory, so when a name is stored it replaces the image set above.
        sendMessageToParent(true);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        btnSubmitStock = rootView.findViewById(R.id.btnSubmitStock);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        tblStockProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblStockProductsDao();
        cd = new ClassConnectionDetector(getActivity());

        // empId is the user_id string from this preferences file, or empty if absent. It is sent
        // with the dealer search and with the submit.
        SharedPreferences sp = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        empId = sp.getString("user_id", "");

        btnSubmitStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit needs a signature file name first. When offline, the tap does nothing and
                // shows no message.
                if (ClassGlobal.SIGNATURE_IMAGE_NAME.equals("")) {
                    Toast.makeText(getActivity(), "Please Add digital signature..!", Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        addStock();
                    }
                }
            }
        });

        showDealerSearchDialog();
    }

    /**
     * Resolves the coordinates to the first address line of at most one result. The lookup is
     * synchronous and runs on the UI thread during init. When there is no result or an
     * IOException, address keeps its previous value, which is empty at first.
     */
    private void getGeoAddress(Context context, double longitude, double latitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);// 1 represents max location result to returned, by documents it recommended 1 to 5
            if (null != listAddresses && listAddresses.size() > 0) {
                address = listAddresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void checkPermission() {
        // Asks for both location permissions if either one is missing. The request goes through
        // the activity, so the result for request code 123 is delivered to the activity, not to
        // this fragment.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
        }
    }

    @Override
    public void sendMessageToParent(boolean isFromChildFragment) {
        // Only a true flag reloads. The file is read from an Adasca folder under the app's
        // external pictures directory; the log line prints the directory and file name without
        // that folder.
        if (isFromChildFragment) {
            try {
                if (!ClassGlobal.SIGNATURE_IMAGE_NAME.equals("")) {
                    img_signature.setImageBitmap(BitmapFactory.decodeFile(getActivity().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES) + "/Adasca/" + ClassGlobal.SIGNATURE_IMAGE_NAME));
                    Log.e("TAG", "this Path: " + getActivity().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES) + ClassGlobal.SIGNATURE_IMAGE_NAME);
                } else {
                    img_signature.setImageResource(R.mipmap.signature);
                }
            } catch (Exception e) {
                e.printStackTrace();
                img_signature.setImageResource(R.mipmap.signature);
            }
        }
    }

    /**
     * Binds the rows of stockCompareProductsList. Each row's fields both show and edit the
     * TblStockProducts object at that position.
     */
    private class StockRecyclerAdapter extends RecyclerView.Adapter<StockViewHolder> {
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so a held view is reused only for the same
            // position, and rows at different positions never share edit fields.
            return position;
        }

        @Override
        public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.list_item_add_stock, parent, false);
            return new StockViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final StockViewHolder holder, final int position) {
            // The product is captured here, and the text watchers below recompute against it.
            final TblStockProducts stockProduct = stockCompareProductsList.get(position);
            holder.tvProductName.setText(stockProduct.getProductName());
            holder.tvOpeningStock.setText(String.valueOf(stockProduct.getOpeningStock()));
            // Fills the case, unit and total fields when a closing stock exists; otherwise all
            // four fields are blanked.
            if (stockProduct.getClosingStock() != null) {
                holder.etClosingStockUnits.setText(String.valueOf(stockProduct.getClosingStockUnits()));
                holder.etClosingStockCases.setText(String.valueOf(stockProduct.getClosingStockCases()));
                holder.etClosingStockTotal.setText(String.valueOf(stockProduct.getClosingStock()));
            } else {
                holder.etClosingStockTotal.setText("");
                holder.etClosingStockValue.setText("");
                holder.etClosingStockCases.setText("");
                holder.etClosingStockUnits.setText("");
            }
            // This second check decides the final text. When ClosingStockValue is null, all four
            // fields end blank even if the first check filled them; when it is set, all four show
            // the stored figures.
            if (stockProduct.getClosingStockValue() != null) {
                holder.etClosingStockCases.setText(String.valueOf(stockProduct.getClosingStockCases()));
                holder.etClosingStockUnits.setText(String.valueOf(stockProduct.getClosingStockUnits()));
                holder.etClosingStockTotal.setText(String.valueOf(stockProduct.getClosingStock()));
                holder.etClosingStockValue.setText(String.valueOf(stockProduct.getClosingStockValue()));
            } else {
                holder.etClosingStockValue.setText("");
                holder.etClosingStockCases.setText("");
                holder.etClosingStockUnits.setText("");
                holder.etClosingStockTotal.setText("");
            }

            // Recalculate totals shortly after the user stops typing
            try {
                holder.etClosingStockCases.addTextChangedListener(new TextWatcher() {
                    // Each keystroke cancels the pending timer and schedules a new one 500 ms
                    // ahead, so only the last change in a burst recalculates. A cancelled Timer
                    // cannot schedule again, which is why a fresh one is created each time.
                    private Timer timer = new Timer();
                    private final long DELAY = 500;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence textChanged, int start, int before, final int count) {
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            // A TimerTask runs on the timer's own thread, so the
                                            // update is posted to the UI thread. If the fragment
                                            // has left its activity, getActivity() returns null,
                                            // and the NullPointerException is caught and printed.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // setClosingStockTotal writes only the total and
                                                    // value fields, which have no watchers. Changing the
                                                    // cases or units fields here would set off these
                                                    // watchers again.
                                                    setClosingStockTotal(stockProduct, stockCompareProductsList, holder.etClosingStockTotal, holder.etClosingStockCases, holder.etClosingStockUnits, position, holder.etClosingStockValue);
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                DELAY
                        );
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The same debounced recalculation for the units field. Both fields feed one
                // formula, so editing either one updates the total and value.
                holder.etClosingStockUnits.addTextChangedListener(new TextWatcher() {
                    private Timer timer = new Timer();
                    private final long DELAY = 500;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence textChanged, int start, int before, final int count) {
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setClosingStockTotal(stockProduct, stockCompareProductsList, holder.etClosingStockTotal, holder.etClosingStockCases, holder.etClosingStockUnits, position, holder.etClosingStockValue);
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                DELAY
                        );
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return stockCompareProductsList != null ? stockCompareProductsList.size() : 0;
        }
    }

    /**
     * Holds a stock row's product name, opening stock and the four editable closing fields.
     */
    private static class StockViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductName, tvOpeningStock;
        EditText etClosingStockCases, etClosingStockUnits, etClosingStockTotal, etClosingStockValue;

        public StockViewHolder(View v) {
            super(v);
            tvProductName = v.findViewById(R.id.tvProductName);
            tvOpeningStock = v.findViewById(R.id.tvOpeningStock);
            etClosingStockCases = v.findViewById(R.id.etClosingStockCases);
            etClosingStockUnits = v.findViewById(R.id.etClosingStockUnits);
            etClosingStockTotal = v.findViewById(R.id.etClosingStockTotal);
            etClosingStockValue = v.findViewById(R.id.etClosingStockValue);
        }
    }

    /**
     * Builds the dealer picker as a dialog kept in Act_Home.popup_dialog. Neither Back nor a tap
     * outside can cancel it, so it closes only through the close icon or by picking a dealer.
     */
    private void showDealerSearchDialog() {
        Act_Home.popup_dialog = new Dialog(getActivity());
        Act_Home.popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Act_Home.popup_dialog.setContentView(R.layout.stock_dialog_search_dealer);
        Act_Home.popup_dialog.setCanceledOnTouchOutside(false);
        Act_Home.popup_dialog.setCancelable(false);

        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        // A transparent 40-pixel inset keeps the dialog's content away from the screen edges while
        // the window spans the full width.
        InsetDrawable inset = new InsetDrawable(back, 40);
        Act_Home.popup_dialog.getWindow().setBackgroundDrawable(inset);

        WindowManager.LayoutParams LayoutParams = new WindowManager.LayoutParams();
        LayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        LayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Act_Home.popup_dialog.getWindow().setLayout(LayoutParams.width, LayoutParams.height);

        recyclerViewDealerSearch = Act_Home.popup_dialog.findViewById(R.id.mRecyclerView);
        final EditText mSearchBox = Act_Home.popup_dialog.findViewById(R.id.mSearchBox);
        etStockDate = Act_Home.popup_dialog.findViewById(R.id.etStockDate);
        // TYPE_NULL keeps the soft keyboard away, so the date can change only through the picker.
        etStockDate.setInputType(InputType.TYPE_NULL);
        etStockDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is asynchronous: stockDate is read when it sets the date.
                selectDate(etStockDate);
            }
        });

        ivClose = Act_Home.popup_dialog.findViewById(R.id.ivClose);

        final Calendar todayDate = Calendar.getInstance();
        // Prefills today in day-month-year form and seeds stockForMonth and stockDate from it, so
        // a submit made without opening the picker uses today.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        etStockDate.setText(df.format(todayDate.getTime()));
        stockForMonth = todayDate.get(Calendar.MONTH);

        stockDate = etStockDate.getText().toString();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing also pops this fragment's back stack entry, which leaves the screen.
                // Without a dealer, nothing else on it can load.
                Act_Home.popup_dialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Search dealers once typing pauses
        mSearchBox.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 500;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The text is read now. After 500 ms without further edits, text of three or more
                // characters queries the server; shorter text rebinds the last results, so
                // clearing the box leaves the previous dealers listed. For example, abc searches
                // but ab does not.
                try {
                    final String strSearchText = mSearchBox.getText().toString().trim();
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (strSearchText.length() > 2) {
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

        Act_Home.popup_dialog.show();
    }

    private Calendar myCalendar;

    /**
     * Opens a picker on today, not on the date last chosen, because myCalendar is reset first. On
     * a pick it stores the zero-based month in stockForMonth and the formatted text in both the
     * field and stockDate.
     */
    public void selectDate(final EditText mEditText) {
        myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                stockForMonth = myCalendar.get(Calendar.MONTH);
                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                mEditText.setText(sdf.format(myCalendar.getTime()));
                stockDate = mEditText.getText().toString();
            }
        };
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), date,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    /**
     * Posts user_id, the search text and a userType of dealer. The progress dialog cannot be
     * cancelled and stays up until a callback or the catch dismisses it.
     */
    public void getDealerDetails(final String strSearchText, final String typeName) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", empId);
            params.put("searchText", strSearchText);
            params.put("userType", "dealer");
            MyRetrofit.getRetrofitAPI().getTalukaWiseOutletForOrder(params).enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Response<BaseRetroResponse<ArrayList<DealerName>>> response) {
                    // Callbacks can arrive after the fragment is detached. Returning first keeps
                    // getActivity() and getString() from running without a host.
                    if (!isAdded()) return;
                    dialog.dismiss();
                    if (response.body() != null && response.body().getStatus()) {
                        parseResponseFormData(response.body());
                    } else {
                        // A missing body (an HTTP error) shows the general error message.
                        Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Throwable t) {
                    if (!isAdded()) return;
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a non-null response with a non-empty message replaces dealerArrayList and rebinds the
     * list; otherwise the previous results stay. The new list is also what a later short search
     * rebinds.
     */
    private void parseResponseFormData(BaseRetroResponse<ArrayList<DealerName>> response) {
        if (response != null && !response.getMessage().isEmpty()) {
            try {
                dealerArrayList = response.getResult();
                dealerSearchAdapter = new DealerSearchAdapter(dealerArrayList);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerViewDealerSearch.setLayoutManager(layoutManager);
                recyclerViewDealerSearch.setAdapter(dealerSearchAdapter);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lists search results. Tapping a row fixes the dealer for the rest of the screen.
     */
    private class DealerSearchAdapter extends RecyclerView.Adapter<DealerRecyclerViewHolder> {

        ArrayList<DealerName> dealerNameArrayList;

        public DealerSearchAdapter(ArrayList<DealerName> dealerNameArrayList) {
            this.dealerNameArrayList = dealerNameArrayList;
        }

        @Override
        public DealerRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.list_item_dealer_search, parent, false);
            return new DealerRecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DealerRecyclerViewHolder holder, final int position) {
            final DealerName dealerName = dealerNameArrayList.get(position);
            final String strDealerName = dealerName.getFld_outlet_name();
            // The date is read when the row is bound, so the header label shows the date the field
            // held when the row was drawn.
            String strDate = etStockDate.getText().toString().trim();

            holder.tvDealerName.setText(strDealerName);
            holder.llSelectDealer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the dealer and date in the header, keeps the outlet id for later stock
                    // requests and closes the picker. Categories load only when online; otherwise
                    // the dialog is gone and the stock list stays empty.
                    tvDealerName.setVisibility(View.VISIBLE);
                    tvDealerName.setText(dealerName.getFld_outlet_name());
                    tvDealerName.setText(strDealerName + "(" + strDate + ")");
                    strDealerId = dealerName.getOutlet_id();
                    Act_Home.popup_dialog.dismiss();
                    if (cd.isConnectingToInternet()) {
                        getCategoriesForStock();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dealerNameArrayList != null ? dealerNameArrayList.size() : 0;
        }
    }

    /**
     * Holds a dealer row's name label and the layout that takes the tap.
     */
    private static class DealerRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvDealerName;
        LinearLayout llSelectDealer;

        private DealerRecyclerViewHolder(View v) {
            super(v);
            tvDealerName = v.findViewById(R.id.tvDealerName);
            llSelectDealer = v.findViewById(R.id.llSelectDealer);
        }
    }

    /**
     * Requests the category list with no parameters. It adds one tab per category in list order,
     * so tab positions match list indices, then loads the first category's stock.
     */
    private void getCategoriesForStock() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {
            HashMap<String, String> params = new HashMap<>();
            MyRetrofit.getRetrofitAPI().getProductsForStock(params).enqueue(new Callback<BaseRetroResponse<ArrayList<Category>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Category>>> call, Response<BaseRetroResponse<ArrayList<Category>>> response) {
                    if (!isAdded()) return;
                    dialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            categoryArrayList = response.body().getResult();
                            for (int i = 0; i < categoryArrayList.size(); i++) {
                                tabLayout.addTab(tabLayout.newTab().setText(categoryArrayList.get(i).getFld_category_name()));
                                // The listener is set on every pass, and each call replaces the
                                // previous listener; all of them are alike, so the last one
                                // stands. It is first set after the first tab is added, and adding
                                // a tab to an empty TabLayout selects it, so that first selection
                                // reaches no listener. The first category is therefore loaded
                                // explicitly below.
                                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        // Here selectedCategoryPosition receives the category id.
                                        // The id then picks the source: rows already in the local
                                        // table for that category are shown from the table;
                                        // otherwise they are fetched from the server.
                                        selectedCategoryPosition = Integer.parseInt(String.valueOf(categoryArrayList.get(tab.getPosition()).getFld_category_id()));
                                        strCategoryId = String.valueOf(selectedCategoryPosition);
                                        List<TblStockProducts> tblStockProductsList = tblStockProductsDao.queryBuilder().where(TblStockProductsDao.Properties.CategoryId.eq(strCategoryId)).list();
                                        if (tblStockProductsList != null && tblStockProductsList.size() > 0) {
                                            getLocalDatabaseStockProducts(Long.parseLong(strCategoryId));
                                        } else {
                                            getProductStock();
                                        }

                                    }

                                    @Override
                                    public void onTabUnselected(TabLayout.Tab tab) {

                                    }

                                    @Override
                                    public void onTabReselected(TabLayout.Tab tab) {

                                    }
                                });
                            }
                            // Makes the first tab's category current and fetches its stock. An
                            // empty list adds no tabs and loads nothing.
                            if (categoryArrayList.size() > 0) {
                                categoryRecyclerAdapter.notifyDataSetChanged();
                                strCategoryId = String.valueOf(categoryArrayList.get(0).getFld_category_id());
                                getProductStock();
                            }
                        } else {
                            // A body with a status of false shows its own message when it has one;
                            // otherwise the general error message is shown.
                            String strError;
                            // A missing body (an HTTP error) shows the general error message.
                            if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                strError = response.body().getMessage();
                            } else {
                                strError = getResources().getString(R.string.error_message);
                            }
                            Toast.makeText(getActivity(), strError, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception while building the tabs reports the body's message when
                        // present, otherwise the general error message.
                        String strError;
                        if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                            strError = response.body().getMessage();
                        } else {
                            strError = getResources().getString(R.string.error_message);
                        }
                        Toast.makeText(getActivity(), strError, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Category>>> call, Throwable t) {
                    if (!isAdded()) return;
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws categories as rounded chips and highlights the one whose position equals
     * selectedCategoryPosition. A tap records the position and the category id but starts no load.
     */
    private class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerViewHolder> {
        @Override
        public CategoryRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.list_item_addproducts_category, parent, false);
            return new CategoryRecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CategoryRecyclerViewHolder holder, int position) {
            ViewGroup.LayoutParams params = holder.tvCategoryName.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.tvCategoryName.setLayoutParams(params);
            holder.tvCategoryName.setText(categoryArrayList.get(position).getFld_category_name().toUpperCase());
            holder.ll_category.setBackground(position == selectedCategoryPosition ? getResources().getDrawable(R.drawable.selected_rounded_tab) : getResources().getDrawable(R.drawable.deselected_rounded_tab));
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCategoryPosition = holder.getAdapterPosition();
                    strCategoryId = String.valueOf(categoryArrayList.get(selectedCategoryPosition).getFld_category_id());
                }
            });
        }

        @Override
        public int getItemCount() {
            return categoryArrayList != null ? categoryArrayList.size() : 0;
        }
    }

    private static class CategoryRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryName;
        LinearLayout ll_category;
        /**
         * view is the whole item and serves as the click target.
         */
        View view;

        public CategoryRecyclerViewHolder(View v) {
            super(v);
            this.view = v;
            tvCategoryName = v.findViewById(R.id.tvCategoryName);
            ll_category = v.findViewById(R.id.ll_category);
        }
    }

    /**
     * Fetches the chosen dealer's stock for strCategoryId on the date in the field, then stores
     * and shows it through insertProductsToLocalTable. stockProductsList is cleared before the
     * result is handled, whether the call succeeds or not.
     */
    private void getProductStock() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading please wait.. !");
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("dealerId", strDealerId);
        params.put("categoryId", strCategoryId);
        params.put("stockDate", etStockDate.getText().toString().trim());

        MyRetrofit.getRetrofitAPI().getProductStock(params).enqueue(new Callback<BaseRetroResponse<ArrayList<Product>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<Product>>> call, Response<BaseRetroResponse<ArrayList<Product>>> response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                ClassGlobal.hideKeyboard(getActivity());
                stockProductsList.clear();
                try {
                    if (response.body() != null && response.body().getStatus()) {
                        insertProductsToLocalTable(response.body().getResult());
                    } else {
                        Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<Product>>> call, Throwable t) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void deletePreviousCategoryProducts() {
        try {
            long countPreviousCategoryItems = tblStockProductsDao.queryBuilder().where(TblStockProductsDao.Properties.CategoryId.notEq(Integer.parseInt(strCategoryId))).count();
            if (countPreviousCategoryItems > 0) {
                tblStockProductsDao.queryBuilder().where(TblStockProductsDao.Properties.CategoryId.notEq(strCategoryId)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts each product by its details id. A new row gets the product id, a display name, the
     * category and the stock figures; an existing row keeps its id and name and gets fresh figures
     * and the current category. In both cases the opening stock is the server's closing units.
     */
    private void insertProductsToLocalTable(ArrayList<Product> productArrayList) {
        try {
            for (int i = 0; i < productArrayList.size(); i++) {
                Product product = productArrayList.get(i);
                List<TblStockProducts> productsList = tblStockProductsDao.queryBuilder().where(TblStockProductsDao.Properties.ProductDetailsId.eq(product.getFld_product_details_id())).list();
                // A null or blank rate stays 0, a lone dash parses as zero, and otherwise commas
                // are stripped before Float.parseFloat, so 1,250.50 becomes 1250.50.
                String strUnitRate = "0";
                if (product.getFld_rate() != null && !product.getFld_rate().equals("")) {
                    if (product.getFld_rate().equals("-")) {
                        strUnitRate = product.getFld_rate().replaceAll("[-^]*", "0");
                    } else {
                        strUnitRate = product.getFld_rate().replaceAll("[,^]*", "");
                    }
                }
                if (productsList.size() == 0) {
                    TblStockProducts stockProduct = new TblStockProducts();
                    stockProduct.setProductId((int) product.getFld_product_id());
                    stockProduct.setProductDetailsId(product.getFld_product_details_id());
                    stockProduct.setCategoryId((int) Long.parseLong(strCategoryId));
                    // The display name joins the product name, packing and unit with single
                    // spaces.
                    stockProduct.setProductName(product.getFld_product_name() + " " + product.getFld_packing() + " " + product.getFld_unit());
                    stockProduct.setOpeningStock(product.getFld_closing_stock_units());
                    stockProduct.setClosingStock(product.getFld_closing_stock());
                    stockProduct.setClosingStockUnits(product.getFld_closing_stock_units());
                    stockProduct.setClosingStockCases(product.getFld_closing_stock_cases());
                    stockProduct.setUnitsPerCase(product.getFld_units_per_case());
                    stockProduct.setUnitsRate(Float.parseFloat(strUnitRate));
                    tblStockProductsDao.insert(stockProduct);
                } else {
                    TblStockProducts stockProduct = productsList.get(0);
                    stockProduct.setOpeningStock(product.getFld_closing_stock_units());
                    stockProduct.setClosingStock(product.getFld_closing_stock());
                    stockProduct.setClosingStockUnits(product.getFld_closing_stock_units());
                    stockProduct.setClosingStockCases(product.getFld_closing_stock_cases());
                    stockProduct.setUnitsPerCase(product.getFld_units_per_case());
                    stockProduct.setCategoryId((int) Long.parseLong(strCategoryId));
                    stockProduct.setUnitsRate(Float.parseFloat(strUnitRate));
                    tblStockProductsDao.update(stockProduct);
                }
                Log.d("Int", String.valueOf(product.getFld_product_name()));
            }
            // Reloads the category's rows from the table and makes that list the adapter's source.
            // When the list is empty, the adapter is not notified. An exception anywhere in the
            // loop stops the remaining products and skips this refresh.
            stockCompareProductsList.clear();
            List<TblStockProducts> tblStockProductsList = tblStockProductsDao.queryBuilder().where(TblStockProductsDao.Properties.CategoryId.eq(strCategoryId)).list();
            stockCompareProductsList = tblStockProductsList;
            if (tblStockProductsList != null && tblStockProductsList.size() > 0) {
                stockProductsList.addAll(tblStockProductsList);
                recyclerView.setAdapter(recyclerAdapter);
                recyclerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the view from the table alone, with no request. stockProductsList becomes every
     * stored row, and stockCompareProductsList the rows of the chosen category. Both branches
     * rebind the adapter so it redraws from the cleared or refilled list.
     */
    private void getLocalDatabaseStockProducts(Long selectedCategoryId) {
        try {
            stockProductsList.clear();
            stockCompareProductsList.clear();
            List<TblStockProducts> tblStockProductsList = tblStockProductsDao.queryBuilder().where(TblStockProductsDao.Properties.CategoryId.eq(selectedCategoryId)).list();
            if (tblStockProductsList != null && tblStockProductsList.size() > 0) {
                stockProductsList = tblStockProductsDao.loadAll();
                for (int i = 0; i < stockProductsList.size(); i++) {
                    // getCategoryId() is an Integer, so it is compared with the Long's int value.
                    if (stockProductsList.get(i).getCategoryId().equals(selectedCategoryId.intValue())) {
                        stockCompareProductsList.add(stockProductsList.get(i));
                    }
                }
                recyclerView.setAdapter(recyclerAdapter);
                recyclerAdapter.notifyDataSetChanged();
            } else {
                recyclerView.setAdapter(recyclerAdapter);
                recyclerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    private void setClosingStockTotal(TblStockProducts stockProduct, List<TblStockProducts> stockProductsList, EditText etClosingStockTotal, EditText etClosingStockCases, EditText etClosingStockUnits, int productPosition, EditText etClosingStockValue) {
        try {
            float f_unitsPerCase = stockProduct.getUnitsPerCase();
            float f_unitsRate = stockProduct.getUnitsRate();
            float f_totalStock = !TextUtils.isEmpty(etClosingStockTotal.getText()) ? Float.parseFloat(etClosingStockTotal.getText().toString()) : 0;
            float f_stockCases = !TextUtils.isEmpty(etClosingStockCases.getText()) ? Float.parseFloat(etClosingStockCases.getText().toString()) : 0;
            float f_stockUnits = !TextUtils.isEmpty(etClosingStockUnits.getText()) ? Float.parseFloat(etClosingStockUnits.getText().toString()) : 0;
            // The total read above is replaced here, so only the cases and units entered decide
            // the result.
            f_totalStock = f_unitsPerCase * f_stockCases + f_stockUnits;
            float f_total_stock_value = (f_totalStock) * f_unitsRate;
            // The pattern prints exactly two decimals and no digit before the point when the
            // integer part is zero, so 0.5 shows as .50.
            DecimalFormat df = new DecimalFormat("#,##,###.00");
            etClosingStockValue.setText(df.format(f_total_stock_value));
            etClosingStockTotal.setText(String.valueOf(f_totalStock));
            stockProductsList.get(productPosition).setClosingStock(f_totalStock);
            stockProductsList.get(productPosition).setClosingStockCases(f_stockCases);
            stockProductsList.get(productPosition).setClosingStockUnits(f_stockUnits);
            stockProductsList.get(productPosition).setClosingStockValue(f_total_stock_value);
        } catch (Exception e) {
            // Non-numeric text makes parseFloat throw before any setter runs. The message is
            // shown, and the row keeps its previous figures.
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closing the screen (its view is destroyed) wipes the whole local stock table, so the next
     * entry starts from server data; a stop, such as pressing home, keeps the entries.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tblStockProductsDao.deleteAll();
    }

    /**
     * Reads every stored row and keeps those with closing units above zero, whichever category
     * they belong to. It serialises them with Gson into a JSON array and posts the array with the
     * dealer, date, location and signature name.
     */
    private void addStock() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading please wait.. !");
        progressDialog.show();
        Gson gson = new Gson();
        stockProductsList.clear();
        finalStockProductsList.clear();
        // Rows of every category fetched during this visit are read, not only the open tab's.
        stockProductsList = tblStockProductsDao.loadAll();
        for (int i = 0; i < stockProductsList.size(); i++) {
            if (stockProductsList.get(i).getClosingStockUnits() > 0) {
                finalStockProductsList.add(stockProductsList.get(i));
            }
        }
        JsonArray productsJson = new JsonArray();
        // When no row qualifies, the toast is shown and nothing is sent.
        if (finalStockProductsList != null && !finalStockProductsList.isEmpty()) {
            productsJson = gson.toJsonTree(finalStockProductsList, new TypeToken<List<TblStockProducts>>() {
            }.getType()).getAsJsonArray();
        } else {
            Toast.makeText(getActivity(), "Please Add Stock For Atleast One Item", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("empId", empId);
        params.put("dealerId", strDealerId);
        // The category is the tab's, strCategoryId.
        params.put("categoryId", strCategoryId);
        params.put("productsJson", productsJson.toString());
        params.put("stockDate", stockDate);
        // Without a location these go as the text null, and geoAddress goes as empty.
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("geoAddress", address);
        params.put("digitalSignature", ClassGlobal.SIGNATURE_IMAGE_NAME);
        MyRetrofit.getRetrofitAPI().addStock(params).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                try {
                    if (response.body() != null && response.body().getStatus()) {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        // On success the table is cleared, so the next visit starts from server
                        // data, and the home activity is started.
                        tblStockProductsDao.deleteAll();
                        startActivity(new Intent(getActivity(), Act_Home.class));
                    } else if (response.body() != null && !response.body().getStatus()) {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        // Each lifecycle hook calls its ClassGlobal method before calling the superclass.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
