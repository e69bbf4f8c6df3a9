package com.selnoren.making;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.making.Activity.ImagesSelectorActivity1;
import com.selnoren.making.adapter.ExpenseParametersAdapter;
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.ExpenseDate;
import com.selnoren.model.ExpenseParameters;
import com.selnoren.model.Vehicle;
import com.selnoren.utils.CameraUtils;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.DateTimeUtils;
import com.selnoren.utils.MyRetrofit;
import com.selnoren.utils.SharedPref;
import com.selnoren.utils.Utilities;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentExpenseMaster extends Fragment implements View.OnClickListener, ExpenseParametersAdapter.OnExpenseClickListener {

    public static Handler handler;
    public static ArrayList<String> mResults = new ArrayList<>();
    public static ArrayList<String> mCropResults = new ArrayList<>();
    public static String imageStoragePath = "";
    File compressedImageFile;
    File file;
    TextView viewFuelExpense;
    TextView tv_expenses_date, tv_total_amount, tvVehicleType, tvVehicleNumber, tvAttachment, tvAllReadyRegister, tvEmptyInpunch, tvTravellingAmt;
    Spinner spinner_traveling_mode, spinnerFuleType;
    EditText et_total_kilometer, et_journy_from, et_journy_to, et_starting_kilometer, et_closing_kilometer, et_traveling_amount, etRemark;
    LinearLayout ll_expenses_master, ll_Outpunch, llExpenseCheck, llExpenseDialog;
    Button btnsubmit;
    private ExpenseParametersAdapter expenseParametersAdapter;
    ArrayAdapter<Vehicle> vehicleArrayAdapter;
    ArrayAdapter<String> arrayAdapterFuelType, arrayAdapterLodgingType;
    TableRow trTravelingAmount, trTravellingAmt, tbFuelType, tbFuelRate, tbOpeningKM, tbClosingKM, tbTotalKM;
    View viewFuelType, viewFuelRate, viewOpeningKM, viewClosingKM, viewTotalKM;
    Date expDate;
    int expStatus;
    int AddEpenseDate;
    ImageView ivFragmentHeader, ivAllReadyRegister, ivEmptyInpunch, ivEdit;
    TextView tvHeaderText;
    private View myview;
    private RecyclerView rvExpenseParameters;
    private Calendar myCalendar;
    private ClassConnectionDetector cd;
    private ProgressDialog dialog;
    private String userId, userName;
    private String strExpenseDate, strOpeningClosing;
    private String vehicleTypeId = "";
    private String headQuarterDaAmount = "";
    private ArrayList<ExpenseParameters> listExpenseParameters = new ArrayList<>();
    private final ArrayList<ExpenseParameters> finalListExpenseParameters = new ArrayList<>();
    String str_journy_from = "", str_journy_to = "", str_starting_kilometer = "", str_closing_kilometer = "", str_traveling_mode = "", str_traveling_amount = "", str_total_kilometer = "", str_expenses_date = "", str_total_amount = "",
            strFuelType = "", strExpenseRate = "", strRemark = "", strPublicTransport = "";
    private boolean isPublicTransport;
    private final String attachment_path_OpeningKm = "";
    private final String attachment_path_ClosingKm = "";
    private final String attachment_path = "";
    String adminVehicleTypeId = "";
    private final int PICK__REQUEST = 1;
    double totalSum = 0.0;
    private boolean isEntered = false;
    private double daAmount = 0.0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myview = inflater.inflate(R.layout.xml_expense_master, container, false);
        cd = new ClassConnectionDetector(getActivity());
        // The user id and name come from the "adasca" preferences and default to empty when
        // missing.
        SharedPreferences sp = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        userName = sp.getString("user_name", "");

        init();

        // Permits all operations on the main thread, including disk and network access, for the
        // rest of the thread's life, not just for this fragment.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        return myview;
    }

    public void init() {
        tvAllReadyRegister = myview.findViewById(R.id.tvAllreadyRegister);
        ivAllReadyRegister = myview.findViewById(R.id.ivAllReadyRegister);
        ivEmptyInpunch = myview.findViewById(R.id.ivEmptyInpunch);
        tvEmptyInpunch = myview.findViewById(R.id.tvEmptyInpunch);
        ll_Outpunch = myview.findViewById(R.id.llOutpunch);
        ll_Outpunch.setVisibility(View.GONE);

        ll_expenses_master = myview.findViewById(R.id.llExpenseCheck);

        rvExpenseParameters = myview.findViewById(R.id.rvExpenseParameters);
        llExpenseCheck = myview.findViewById(R.id.llExpenseCheck);
        llExpenseDialog = myview.findViewById(R.id.llexpenseDialog);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvExpenseParameters.setLayoutManager(linearLayoutManager);
        // The adapter is still null here; getExpenseParameters sets the real one when its response
        // arrives.
        rvExpenseParameters.setAdapter(expenseParametersAdapter);


        arrayAdapterFuelType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterFuelType.setDropDownViewResource(R.layout.spinner_dropdown);
        // Fuel types are fixed and local; the chosen one is read at submit but not sent.
        arrayAdapterFuelType.addAll("Petrol");
        arrayAdapterFuelType.addAll("Diesel");

        arrayAdapterLodgingType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterLodgingType.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayAdapterLodgingType.addAll("Plan 1");
        arrayAdapterLodgingType.addAll("Plan 2");
        arrayAdapterLodgingType.addAll("Plan 3");


        tv_expenses_date = myview.findViewById(R.id.tv_expenses_date);
        et_total_kilometer = myview.findViewById(R.id.et_total_kilometer);
        tv_total_amount = myview.findViewById(R.id.tvTotal);
        et_journy_from = myview.findViewById(R.id.et_journy_from);
        et_journy_to = myview.findViewById(R.id.et_journy_to);
        et_starting_kilometer = myview.findViewById(R.id.et_starting_kilometer);
        et_closing_kilometer = myview.findViewById(R.id.et_closing_kilometer);
        et_traveling_amount = myview.findViewById(R.id.et_traveling_amount);
        etRemark = myview.findViewById(R.id.etRemark);
        spinner_traveling_mode = myview.findViewById(R.id.spinner_traveling_mode);
        spinnerFuleType = myview.findViewById(R.id.spinnerFuleType);

        tbFuelType = myview.findViewById(R.id.tbFuelType);
        tbFuelRate = myview.findViewById(R.id.tbFuelRate);
        tbOpeningKM = myview.findViewById(R.id.tbOpeningKM);
        tbClosingKM = myview.findViewById(R.id.tbClosingKM);
        tbTotalKM = myview.findViewById(R.id.tbTotalKM);
        viewOpeningKM = myview.findViewById(R.id.viewOpeningKM);
        viewClosingKM = myview.findViewById(R.id.viewClosingKM);
        viewTotalKM = myview.findViewById(R.id.viewTotalKM);
        viewFuelType = myview.findViewById(R.id.viewFuelType);
        viewFuelRate = myview.findViewById(R.id.viewFuelRate);
        tvVehicleType = myview.findViewById(R.id.tvVehicleType);
        tvVehicleNumber = myview.findViewById(R.id.tvVehicleNumber);
        tvAttachment = myview.findViewById(R.id.tvAttachment);
        ivEdit = myview.findViewById(R.id.ivEdit);
        viewFuelExpense = myview.findViewById(R.id.viewFuelExpense);
        tvTravellingAmt = myview.findViewById(R.id.tvTravellingAmt);

        trTravelingAmount = myview.findViewById(R.id.trTravelingAmount);

        llExpenseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.setContentView(R.layout.expense_dialog);
                // Not cancelable, so the only way out is the close icon, which runs the validation
                // below.
                dialog.setCancelable(false);

                ImageView ivClose = dialog.findViewById(R.id.ivClose);
                RecyclerView rvExpenseParameters = dialog.findViewById(R.id.rvExpenseParameters);
                // A new adapter is created over the same listExpenseParameters each time the
                // dialog opens, so amounts and images entered earlier stay visible, and this
                // adapter replaces the field the submit handler reads from.
                expenseParametersAdapter = new ExpenseParametersAdapter(getActivity(), listExpenseParameters, FragmentExpenseMaster.this);

                rvExpenseParameters.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvExpenseParameters.setAdapter(expenseParametersAdapter);
                expenseParametersAdapter.notifyDataSetChanged();

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isEntered = false;
                        finalListExpenseParameters.clear();
                        // Both checks only run when the list is non-empty; an empty list dismisses
                        // the dialog straight away with nothing selected.
                        if (listExpenseParameters.size() > 0) {
                            for (ExpenseParameters expenseParameters : listExpenseParameters) {

                                // A row is valid only when both an image and a non-zero amount are
                                // set, or neither is; the first row that breaks this shows a
                                // toast, keeps the dialog open and stops the check.
                                if (expenseParameters.getFldImageName() != null && expenseParameters.getAmount() == 0) {
                                    Toast.makeText(getActivity(), "Please insert amount for selected image..!", Toast.LENGTH_SHORT).show();
                                    isEntered = true;
                                    break;
                                } else if (expenseParameters.getAmount() != 0 && expenseParameters.getFldImageName() == null) {
                                    Toast.makeText(getActivity(), "Please select image for inserted amount..!", Toast.LENGTH_SHORT).show();
                                    isEntered = true;
                                    break;
                                }
                            }

                            // The final list is rebuilt even when validation failed, so it may
                            // hold the valid rows although the dialog stays open; clearing it
                            // first stops rows from piling up across repeated closes.
                            if (listExpenseParameters.size() > 0) {
                                int i = 0;
                                for (ExpenseParameters expenseParameters : listExpenseParameters) {
                                    // Rows with an empty image name are left out here, while the
                                    // validation above only tests for null, so an empty string
                                    // with an amount passes validation but is dropped.
                                    if (expenseParameters.getAmount() != 0 && expenseParameters.getFldImageName() != null && !expenseParameters.getFldImageName().isEmpty()) {
                                        finalListExpenseParameters.add(
                                                listExpenseParameters.get(i));
                                    }
                                    i++;
                                }
                            }
                            if (!isEntered) {
                                dialog.dismiss();
                                isEntered = false;
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // The layout params are applied after show() because the window's size settings
                // only take effect once the dialog window exists; width fills the screen and
                // height wraps the content.
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                    spinner_traveling_mode.setEnabled(true);
                    ivEdit.setVisibility(View.GONE);
                    calculateTotalExpense();
                    if (vehicleArrayAdapter != null)
                        vehicleArrayAdapter.notifyDataSetChanged();
                }
            }
        });
        totalKilometerTextChangeListener(et_starting_kilometer);
        totalKilometerTextChangeListener(et_closing_kilometer);
        et_traveling_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Each watcher instance owns one Timer; cancelling it and creating a new one on every
            // edit debounces input so the total is recalculated only after 500 ms without typing.
            private Timer timer = new Timer();
            private final long DELAY = 500;

            @Override
            public void afterTextChanged(final Editable editable) {
                try {
                    final String travellingAmt = et_traveling_amount.getText().toString().trim();
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // TimerTask runs on a background thread, so the UI update
                                        // is posted back to the main thread; if the fragment is
                                        // detached getActivity() returns null and the exception is
                                        // caught here.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Both branches do the same thing, so any edit,
                                                // including clearing the field, recalculates the
                                                // total.
                                                if (travellingAmt.length() > 0) {
                                                    calculateTotalExpense();
                                                } else {
                                                    calculateTotalExpense();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            DELAY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Calendar cDefault = Calendar.getInstance(); //Get the calender object
        SimpleDateFormat sdfDefault = new SimpleDateFormat("dd-MM-yyyy EEEE"); // set the dateformat to desired one
        String dateDefault = sdfDefault.format(cDefault.getTime()); // use formatter method to convert calendar to String
        tv_expenses_date.setText(dateDefault); // Show Default date in this Textview
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd"); // set the dateformat to desired one
        // strExpenseDate starts as today in yyyy-MM-dd; the date picker sets it to the picked date.
        strExpenseDate = sdfDate.format(cDefault.getTime());
        String sDate = tv_expenses_date.getText().toString();
        // sDate holds the weekday suffix from the display format, while the parse pattern is only
        // dd-MM-yyyy; the result depends on how DateTimeUtils handles trailing text.
        expDate = sDate != null ? DateTimeUtils.getDateFromString("dd-MM-yyyy", sDate) : Calendar.getInstance().getTime();

        btnsubmit = myview.findViewById(R.id.bt_submit);
        btnsubmit.setOnClickListener(this);

        tv_expenses_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                    myCalendar = Calendar.getInstance();
                    // The picker always opens on today rather than on the last selected date.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    Calendar cal = Calendar.getInstance();
                    // The earliest selectable day is AddEpenseDate days before today. It stays 0
                    // until CheckExpenseLimitDate responds, so until then only today can be
                    // picked; the maximum is always now.
                    cal.add(Calendar.DAY_OF_YEAR, -AddEpenseDate);
                    datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }
            }
        });

        // Vehicle and parameter lists load only when online; the date check below runs either way
        // and reports its own failure.
        if (cd.isConnectingToInternet()) {
            getVehicleType();
            getExpenseParameters();
        }
        tv_expenses_date.setFocusable(false);

        spinner_traveling_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selVehicleType, long l) {
                Vehicle vehicle = (Vehicle) spinner_traveling_mode.getSelectedItem();
                if (vehicle != null) {
                    // A vehicle whose opening/closing km flag is "0" is treated as public
                    // transport: km rows are hidden and the travelling amount is typed in by hand
                    // instead of being calculated.
                    isPublicTransport = vehicle.getFld_opening_closing_km().equals("0");
                    Log.e("isPublicTransport:" + isPublicTransport, " ");
                    strExpenseRate = vehicle.getFld_vehicle_rate_admin();
                    // The km fields are cleared before being refilled, so their text watchers run
                    // the kilometre calculation on every change, using the new vehicle's rate in
                    // strExpenseRate.
                    et_starting_kilometer.getText().clear();
                    et_closing_kilometer.getText().clear();
                    if (isPublicTransport) {
                        et_starting_kilometer.setText(vehicle.getFld_starting_km());
                        // Opening and closing both get the starting km, so the total distance
                        // works out to 0 for public transport.
                        et_closing_kilometer.setText(vehicle.getFld_starting_km());
                        // Clearing the amount after the km fields are set wipes the value just
                        // calculated from the km difference; the explicit
                        // calculate_total_kilometer call below fills it in again.
                        et_traveling_amount.setText("");
                        tbOpeningKM.setVisibility(View.GONE);
                        tbClosingKM.setVisibility(View.GONE);
                        tbFuelType.setVisibility(View.GONE);
                        tbFuelRate.setVisibility(View.GONE);
                        tbTotalKM.setVisibility(View.GONE);
                        viewOpeningKM.setVisibility(View.GONE);
                        viewClosingKM.setVisibility(View.GONE);
                        viewFuelType.setVisibility(View.GONE);
                        viewFuelRate.setVisibility(View.GONE);
                        et_traveling_amount.setEnabled(true);
                        et_total_kilometer.setEnabled(true);
                        calculate_total_kilometer();
                    } else {
                        et_starting_kilometer.setText(vehicle.getFld_starting_km());
                        et_closing_kilometer.setText(vehicle.getFld_closing_km());
                        et_traveling_amount.setText("");
                        tbOpeningKM.setVisibility(View.VISIBLE);
                        tbClosingKM.setVisibility(View.VISIBLE);
                        viewOpeningKM.setVisibility(View.VISIBLE);
                        viewClosingKM.setVisibility(View.VISIBLE);
                        tbTotalKM.setVisibility(View.VISIBLE);
                        et_traveling_amount.setEnabled(false);
                        et_total_kilometer.setEnabled(false);
                        calculate_total_kilometer();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerFuleType.setAdapter(arrayAdapterFuelType);

        tv_expenses_date.setFocusable(false);
        CheckExpenseLimitDate();
    }

    private final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (cd.isConnectingToInternet()) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MM-yyyy EEEE";
                SimpleDateFormat sdfDate = new SimpleDateFormat(myFormat);
                expDate = myCalendar.getTime();
                strExpenseDate = DateTimeUtils.getFormattedDate(expDate, "yyyy-MM-dd");
                tv_expenses_date.setText(DateTimeUtils.getFormattedDate(expDate, myFormat)); // set the selected date
                getVehicleType();
                // The date check runs again for the newly picked date, so the form may be hidden
                // if expenses already exist for it.
                CheckExpenseLimitDate();
            }
        }
    };

    private void getVehicleType() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("lastDate", tv_expenses_date.getText().toString());

        try {
            MyRetrofit.getRetrofitAPI().getVehicleTypeNew(map).enqueue(new Callback<BaseRetroResponse<ArrayList<Vehicle>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Vehicle>>> call, Response<BaseRetroResponse<ArrayList<Vehicle>>> response) {
                    dialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            ArrayList<Vehicle> vehicleArrayList = response.body().getResult();
                            if (vehicleArrayList.size() > 0) {
                                for (int e = 0; e < vehicleArrayList.size(); e++) {
                                    // These fields keep the values of the last vehicle looked at;
                                    // the loop stops at the first vehicle with a non-zero admin
                                    // type id.
                                    adminVehicleTypeId = vehicleArrayList.get(e).getFld_vehicle_type_id_admin();
                                    vehicleTypeId = vehicleArrayList.get(e).getVehicle_type_id();
                                    strOpeningClosing = vehicleArrayList.get(e).getFld_opening_closing_km();
                                    // With no admin vehicle type set, the adapter is rebuilt and a
                                    // selection made for every item, so the last item ends up
                                    // selected and the spinner stays editable.
                                    if (adminVehicleTypeId == null || adminVehicleTypeId.equals("0")) {
                                        vehicleArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdowns, R.id.text1, vehicleArrayList);
                                        spinner_traveling_mode.setAdapter(vehicleArrayAdapter);
                                        vehicleArrayAdapter.notifyDataSetChanged();
                                        spinner_traveling_mode.setEnabled(true);
                                        spinner_traveling_mode.setSelection(e);
                                    } else {
                                        if (vehicleArrayList.get(e).getFld_opening_closing_km().equals("0")) {
                                            tbOpeningKM.setVisibility(View.GONE);
                                            tbClosingKM.setVisibility(View.GONE);
                                            tbFuelType.setVisibility(View.GONE);
                                            tbFuelRate.setVisibility(View.GONE);
                                            viewOpeningKM.setVisibility(View.GONE);
                                            viewClosingKM.setVisibility(View.GONE);
                                            viewFuelType.setVisibility(View.GONE);
                                            viewFuelRate.setVisibility(View.GONE);
                                        } else {
                                            str_starting_kilometer = vehicleArrayList.get(e).getFld_starting_km();
                                            str_closing_kilometer = vehicleArrayList.get(e).getFld_closing_km();
                                            et_starting_kilometer.setEnabled(false);
                                            et_closing_kilometer.setEnabled(false);
                                            SharedPref.getInstance(requireActivity()).saveString("starting_km", response.body().getResult().get(e).getFld_starting_km());
                                            tbOpeningKM.setVisibility(View.GONE);
                                            tbClosingKM.setVisibility(View.GONE);
                                            viewOpeningKM.setVisibility(View.VISIBLE);
                                            viewClosingKM.setVisibility(View.VISIBLE);
                                        }

                                        vehicleArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdowns, R.id.text1, vehicleArrayList);
                                        spinner_traveling_mode.setAdapter(vehicleArrayAdapter);
                                        vehicleArrayAdapter.notifyDataSetChanged();
                                        spinner_traveling_mode.setSelection(e);
                                        spinner_traveling_mode.setEnabled(false);
                                        break;
                                    }
                                }
                                // When the server returns a vehicle type id that is set and not
                                // "0", the matching vehicle is selected and locked, overriding the
                                // selection made above; the last match wins.
                                for (int i = 0; i < vehicleArrayList.size(); i++) {
                                    if (vehicleTypeId != null && !vehicleTypeId.equals("0")) {
                                        if (vehicleArrayList.get(i).getFld_vehicle_type_id().equals(vehicleTypeId)) {
                                            spinner_traveling_mode.setSelection(i);
                                            spinner_traveling_mode.setEnabled(false);
                                            ivEdit.setClickable(false);
                                        }
                                    }
                                }
                                // Setting these fires the km watchers; if no admin km branch ran,
                                // the strings keep earlier values, which are empty at first.
                                et_starting_kilometer.setText(str_starting_kilometer);
                                et_closing_kilometer.setText(str_closing_kilometer);
                            } else {
                                Toast.makeText(getActivity(), "No record found for vehicles", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // When the body is null this line throws; the catch below then skips
                            // the toast.
                            String msg = response.body().getMessage() != null && !response.body().getMessage().isEmpty() ? response.body().getMessage() : "Unable to get vehicle details";
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Vehicle>>> call, Throwable t) {
                    dialog.dismiss();
                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void getExpenseParameters() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        HashMap<String, String> map = new HashMap<>();

        try {
            MyRetrofit.getRetrofitAPI().getExpenseParameters(map).enqueue(new Callback<BaseRetroResponse<ArrayList<ExpenseParameters>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> call, Response<BaseRetroResponse<ArrayList<ExpenseParameters>>> response) {
                    dialog.dismiss();
                    if (!isAdded()) return;
                    // Only HTTP 200 is read as a result; any other code shows the transport
                    // message and leaves the fragment open.
                    if (response.code() == 200) {
                        BaseRetroResponse<ArrayList<ExpenseParameters>> expenseParameters = response.body();
                        if (expenseParameters.getStatus()) {
                            // The server list replaces the field, so the adapter and totals from
                            // here on work on this new instance.
                            listExpenseParameters = expenseParameters.getResult();
                            if (listExpenseParameters != null && listExpenseParameters.size() > 0) {

                                expenseParametersAdapter = new ExpenseParametersAdapter(getActivity(), listExpenseParameters, FragmentExpenseMaster.this);
                                rvExpenseParameters.setAdapter(expenseParametersAdapter);
                                expenseParametersAdapter.notifyDataSetChanged();
                            } else {
                                // An empty or failed parameter list closes this screen by popping
                                // the back stack, since expenses cannot be entered without
                                // parameters.
                                getActivity().getSupportFragmentManager().popBackStack();
                                Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            getActivity().getSupportFragmentManager().popBackStack();
                            Toast.makeText(getActivity(), expenseParameters.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.i("ERROR:", expenseParameters.getMessage());
                        }
                    } else {
                        Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                        Log.i("ERROR:", response.message());
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> call, Throwable t) {
                    dialog.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void add_details_expenses_master(ArrayList<ExpenseParameters> finalListExpenseParameters) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        ArrayList<MultipartBody.Part> arrayListPart = new ArrayList<>();

        // Parts and JSON are built from the list passed in, the rows as entered in the main list or
        // the dialog, so amounts and pictures reach the server without the dialog being closed.
        if (finalListExpenseParameters != null && finalListExpenseParameters.size() > 0) {
            for (ExpenseParameters expenseParameters : finalListExpenseParameters) {
                // One "pictures[]" part is added per row that has an image, in list order, so the
                // server can pair parts with expenseJson entries only by position among rows that
                // have an image.
                if (expenseParameters.getFldImageName() != null) {
                    arrayListPart.add(Utilities.prepareFilePart(getActivity(), "pictures[]", expenseParameters.getFldImageName()));
                }
            }
        }
        // The TypeToken gives Gson the generic list type, so every ExpenseParameters field,
        // including the local image path, is written into expenseJson.
        JsonElement jsonElement = new Gson().toJsonTree(finalListExpenseParameters, new TypeToken<List<ExpenseParameters>>() {
        }.getType());
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        Map<String, RequestBody> param = new HashMap<>();
        param.put("user_id", toRequestBody(userId));
        param.put("expenses_date", toRequestBody(String.valueOf(strExpenseDate)));
        param.put("starting_kilometer", toRequestBody(str_starting_kilometer));
        // visited_place and journy_from both carry the same From field value.
        param.put("visited_place", toRequestBody(str_journy_from));
        param.put("closing_kilometer", toRequestBody(str_closing_kilometer));
        param.put("travaling_amount", toRequestBody(str_traveling_amount));
        param.put("travaling_mode", toRequestBody(str_traveling_mode));
        param.put("journy_from", toRequestBody(str_journy_from));
        param.put("journy_to", toRequestBody(str_journy_to));
        param.put("total_kilometer", toRequestBody(str_total_kilometer));
        // totalSum holds only the sum of the expense parameter amounts from calculateTotalExpense,
        // not the travelling amount, and it stays 0.0 if that method has not run with a non-empty
        // list.
        param.put("total_amount", toRequestBody(String.valueOf(totalSum)));
        param.put("expenseJson", toRequestBody(jsonArray.toString()));
        param.put("remark", toRequestBody(strRemark));
        // Sent as a fixed value on every submission.
        param.put("activityId", toRequestBody("7"));

        MyRetrofit.getRetrofitAPI().add_expense_details(param, arrayListPart).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                dialog.dismiss();
                if (!isAdded()) return;
                try {
                    if (response.body() != null && response.body().getStatus()) {
                        String msg = response.body().getMessage() != null && !response.body().getMessage().isEmpty() ? response.body().getMessage() : "Something went wrong..!";
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                        ClassGlobal.hideKeyboard(getActivity());
                    } else {
                        String msg = response.body().getMessage() != null && !response.body().getMessage().isEmpty() ? response.body().getMessage() : "Something went wrong..!";
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                dialog.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == (R.id.bt_submit)) {
            str_expenses_date = tv_expenses_date.getText().toString().trim();
            str_total_kilometer = et_total_kilometer.getText().toString().trim();
            str_total_amount = tv_total_amount.getText().toString().trim();
            str_journy_from = et_journy_from.getText().toString().trim();
            str_journy_to = et_journy_to.getText().toString().trim();
            str_starting_kilometer = et_starting_kilometer.getText().toString().trim();
            str_closing_kilometer = et_closing_kilometer.getText().toString().trim();
            // Spinner text comes from Vehicle.toString(); empty when no vehicle list was loaded.
            str_traveling_mode = spinner_traveling_mode.getSelectedItem() != null ? spinner_traveling_mode.getSelectedItem().toString() : "";
            str_traveling_amount = et_traveling_amount.getText().toString().trim();
            strRemark = etRemark.getText().toString().trim();
            strFuelType = spinnerFuleType.getSelectedItem().toString();
            double amount = 0;
            double closingKM = 0;
            double startingKM = 0;
            try {

                // A parse failure leaves every value after it at 0, so a non-numeric km field is
                // reported as a missing km rather than a format error.
                if (str_total_amount.length() != 0) {
                    amount = Double.parseDouble(str_total_amount);
                }

                closingKM = Double.parseDouble(str_closing_kilometer);
                startingKM = Double.parseDouble(str_starting_kilometer);

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Check for empty data in the form
            final String journey_from = et_journy_from.getText().toString().trim();
            // Taken from the adapter so the latest row edits are used; when parameters did not load
            // there is no adapter and the list stays empty, so nothing is sent.
            if (expenseParametersAdapter != null)
                listExpenseParameters = expenseParametersAdapter.getList();

            if (journey_from.length() == 0) {
                Toast.makeText(getActivity(), "Please Enter Visited Place!", Toast.LENGTH_SHORT).show();
                et_journy_from.requestFocus();
            } else if (startingKM == 0 && !isPublicTransport) {
                Toast.makeText(getActivity(), "Please Enter Opening Kilometer Manually..!", Toast.LENGTH_SHORT).show();
                et_starting_kilometer.requestFocus();
            } else if (closingKM == 0 && !isPublicTransport) {
                Toast.makeText(getActivity(), "Please Enter Closing Kilometer Manually..!!", Toast.LENGTH_SHORT).show();
                et_closing_kilometer.requestFocus();
            } else if (closingKM < startingKM) {
                Toast.makeText(getActivity(), "Closing KM cannot be less than Starting KM", Toast.LENGTH_SHORT).show();
            } else {
                if (cd.isConnectingToInternet()) {
                    // Nothing is sent and no message is shown when offline or when the parameter
                    // list is empty.
                    if (listExpenseParameters != null && listExpenseParameters.size() > 0) {
                        add_details_expenses_master(listExpenseParameters);
                    }
                }
            }
        }
    }

    /**
     * Every form field goes as a text/plain part; a null value makes RequestBody.create throw.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    public void totalKilometerTextChangeListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculate_total_kilometer();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void calculate_total_kilometer() {
        String starting_kilometer = et_starting_kilometer.getText().toString().trim();
        String closing_kilometer = et_closing_kilometer.getText().toString().trim();
        double starting = 0;
        double closing = 0;
        double totalKM = 0;
        try {
            // Distance is counted only when both fields are filled and closing is larger than
            // starting; otherwise it stays 0, with no error shown.
            if (starting_kilometer.length() != 0 && closing_kilometer.length() != 0) {
                starting = Double.parseDouble(starting_kilometer);
                closing = Double.parseDouble(closing_kilometer);
                if (starting < closing) {
                    totalKM = closing - starting;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            // Distance is rounded to whole km before the rate is applied; for example 120.6 km at
            // rate 4.50 gives 121 × 4.50 = 544.50.
            int kmDiff = (int) Math.round(totalKM);
            float travelAmount = 0;
            // An empty rate or "0.00" gives an amount of 0; other zero spellings such as "0" are
            // still parsed and also give 0.
            if (strExpenseRate != null && !strExpenseRate.isEmpty() && !strExpenseRate.equals("0.00")) {
                travelAmount = kmDiff * Float.parseFloat(strExpenseRate);
            }
            // Writing the amount triggers the debounced watcher on the amount field, so the total
            // is recalculated 500 ms later.
            et_traveling_amount.setText(ClassGlobal.roundTarget(Double.parseDouble(String.valueOf(travelAmount)), 2));
            et_total_kilometer.setText(ClassGlobal.roundTarget(Double.parseDouble(String.valueOf(kmDiff)), 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both read and write storage must be granted for this to return true.
     */
    public boolean checkPermissions(Context cntx) {
        int result = ActivityCompat.checkSelfPermission(cntx, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ActivityCompat.checkSelfPermission(cntx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onClick(int position) {
        calculateTotalExpense();
    }

    public void calculateTotalExpense() {
        // Nothing is updated when the list is empty, so the shown total keeps its last value.
        if (listExpenseParameters != null && listExpenseParameters.size() > 0) {
            double sum = 0;
            for (int r = 0; r < listExpenseParameters.size(); r++) {
                sum = sum + listExpenseParameters.get(r).getAmount();
            }
            // The travelling amount is parsed and logged but not added; the total and totalSum
            // cover the parameter amounts only. A partly typed value such as "." counts as 0.
            double amount = 0;
            try {
                amount = et_traveling_amount.getText().toString().length() > 0 ? Double.parseDouble(et_traveling_amount.getText().toString().trim()) : 0;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            Log.d("TAG", "amount: " + amount);
            Log.d("TAG", "amount: " + sum);
            totalSum = sum;
            // For example, amounts of 100 and 250.5 show as 350.50 if roundTarget keeps two
            // decimals.
            tv_total_amount.setText(ClassGlobal.roundTarget(Double.parseDouble(String.valueOf(sum)), 2));
        }
    }

    public static void addMedia(int requestCode, Activity activity, int position) {
        mResults.clear();
        // Stored in a static field because addMedia is static and is called with an Activity
        // rather than this fragment; onActivityResult reads it back when compression finishes.
        adapterPosition = position;
        Intent intent = new Intent(activity, ImagesSelectorActivity1.class);
        // Max number of images to be selected
        intent.putExtra("selector_max_image_number", 1);
        // Min image size
        intent.putExtra("selector_min_image_size", 5000);
        intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
        activity.startActivityForResult(intent, requestCode);
    }

    private static int adapterPosition;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1016 is handled, so addMedia must be called with requestCode set to 1016
        // for the picked image to reach an expense row.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 1016)) {
            // The selector returns full file paths; each one is compressed before its path is
            // attached to the expense row.
            mResults = data.getStringArrayListExtra("selector_results");
            for (int i = 0; i < mResults.size(); i++) {
                compressedImageFile = new File(mResults.get(i));

                // Compression runs asynchronously, with a maximum size of 500 and gear 4, and
                // onSuccess may arrive after the loop has already ended.
                Luban.compress(getActivity(), compressedImageFile)
                        .setMaxSize(500)
                        .putGear(4)
                        .launch(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                if (file != null) {
                                    // The compressed file's path, not the originally picked one,
                                    // is what gets stored on the row and later uploaded as the
                                    // picture part.
                                    imageStoragePath = file.getAbsolutePath();
                                    CameraUtils.refreshGallery(getActivity(), imageStoragePath);
                                    mCropResults.add(imageStoragePath);
                                    // The row to update is taken from the static adapterPosition
                                    // recorded by addMedia, so the compressed path lands on
                                    // whichever row last opened the image selector; a second
                                    // selection started before this callback returns would
                                    // redirect the result.
                                    listExpenseParameters.get(adapterPosition).setFldImageName(imageStoragePath);
                                    expenseParametersAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });
            }
        }
    }

    @Override
    public void onResume() {
        // The global background hook runs before the superclass resume, and its pause counterpart
        // before the superclass pause.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

    private void CheckExpenseLimitDate() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", String.valueOf(userId));
        map.put("expenses_date", DateTimeUtils.getFormattedDate(expDate, "yyyy-MM-dd"));

        MyRetrofit.getRetrofitAPI().getExpensesDateStatus(map).enqueue(new Callback<BaseRetroResponse<ExpenseDate>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ExpenseDate>> call, Response<BaseRetroResponse<ExpenseDate>> response) {

                try {

                    if (response.body() != null) {
                        if (response.body().getStatus()) {
                            ExpenseDate expenseDate = response.body().getResult();
                            // expStatus values handled here: 0 shows the form, 1 means expenses
                            // are already entered, 2 means no out-punch yet, 3 means neither
                            // in-punch nor out-punch. Any other value leaves the views unchanged.
                            expStatus = expenseDate.getExp_status();
                            // The allowed-days window read here sets how far back the date picker
                            // can go the next time it opens.
                            AddEpenseDate = expenseDate.getAllow_day();

                            if (expStatus == 0) {
                                tvAllReadyRegister.setVisibility(View.GONE);
                                ivAllReadyRegister.setVisibility(View.GONE);
                                tvEmptyInpunch.setVisibility(View.GONE);
                                ivEmptyInpunch.setVisibility(View.GONE);
                                ll_Outpunch.setVisibility(View.GONE);
                                ll_expenses_master.setVisibility(View.VISIBLE);
                            } else if (expStatus == 1) {
                                ll_expenses_master.setVisibility(View.GONE);
                                tvAllReadyRegister.setVisibility(View.VISIBLE);
                                ivAllReadyRegister.setVisibility(View.VISIBLE);
                                tvEmptyInpunch.setVisibility(View.GONE);
                                ivEmptyInpunch.setVisibility(View.GONE);
                                ll_Outpunch.setVisibility(View.GONE);
                                ClassGlobal.showErrorDialog(getActivity(), "Expenses Already Entered..!", null);
                            } else if (expStatus == 2) {
                                tvAllReadyRegister.setVisibility(View.GONE);
                                ivAllReadyRegister.setVisibility(View.GONE);
                                ll_expenses_master.setVisibility(View.GONE);
                                ll_Outpunch.setVisibility(View.VISIBLE);
                                ClassGlobal.showErrorDialog(getActivity(), "You have not out-punched yet..!", null);
                            } else if (expStatus == 3) {
                                ll_expenses_master.setVisibility(View.GONE);
                                tvAllReadyRegister.setVisibility(View.GONE);
                                ivAllReadyRegister.setVisibility(View.GONE);
                                tvEmptyInpunch.setVisibility(View.VISIBLE);
                                ivEmptyInpunch.setVisibility(View.VISIBLE);
                                ll_Outpunch.setVisibility(View.GONE);
                                ClassGlobal.showErrorDialog(getActivity(), "you have not in-punched and out-punched..!", null);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ExpenseDate>> call, Throwable t) {
                // A cancelled call shows no error, so cancelling calls on exit does not raise
                // dialogs.
                if (!call.isCanceled()) {
                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            }
        });
    }
}
