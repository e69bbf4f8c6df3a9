/*
 * Collects a farmer's contact, location, crop and product details in a form and sends them to the
 * server, either as a new record or as an update of a record passed in the arguments. onCreateView
 * and init bind the widgets and fetch lookup lists with Volley POSTs. Choosing a state fetches its
 * districts, each carrying its own taluka list, and update mode preselects saved values as each
 * list arrives. Crop and product picks live in SparseBooleanArrays keyed by list index and are
 * joined into comma-separated id strings. A valid submit arms localBroadcastReceiver and requests
 * a location; the first location broadcast, or a timed fallback, sends the request.
 */
package com.selnoren.making;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.CropDetails;
import com.selnoren.model.FarmerDetails;
import com.selnoren.model.IrrigationDetails;
import com.selnoren.model.Model_Spinner_District;
import com.selnoren.model.Model_Spinner_State;
import com.selnoren.model.Model_Spinner_Taluka;
import com.selnoren.model.PersonCategory;
import com.selnoren.model.ProductDetails;
import com.selnoren.utils.App;
import com.selnoren.utils.BatteryUtils;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.CommonUtil;
import com.selnoren.utils.GetLocationUsingGoogleApi;
import com.selnoren.utils.MyLocationHelper;
import com.selnoren.utils.My_AutoCompleteTextView;
import com.selnoren.utils.NetworkUtils;
import com.selnoren.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all form state in fields shared by the widgets, the dialogs and the Volley callbacks. The
 * fld_ strings start with the values from the arguments and are overwritten from the widgets when
 * submit is pressed. The selected* strings are rebuilt each time a multi-select dialog is
 * confirmed or saved values are applied.
 */
public class Fragment_Farmer_Registration extends Fragment {
    Button btn_submit;
    EditText et_name, et_address, et_mobile_no, et_mobile_no2, et_village, et_email, et_product_used;
    Spinner spinnerSpecialPersonCategory, spinner_dist_name, spinner_taluka_name, spinner_state_name;
    TableRow trLandDetails, trCattleDetails;

    TextView tvCrop, tvProduct, tvCattle, tvHeaderText;
    ImageView ivFragmentHeader;

    private ArrayAdapter<Model_Spinner_State> arrayadapter_state;
    private ArrayAdapter<Model_Spinner_District> arrayadapter_district;
    private ArrayAdapter<Model_Spinner_Taluka> arrayadapter_taluka;

    private ArrayList<Model_Spinner_District> districtList = new ArrayList<>();
    private ArrayList<Model_Spinner_Taluka> talukaList = new ArrayList<>();
    private ArrayList<Model_Spinner_State> stateList = new ArrayList<>();
    private ArrayAdapter<PersonCategory> categoryArrayAdapter;
    private RecyclerViewAdapterCrop recyclerViewAdapterLand;
    private RecyclerViewAdapterCattle recyclerViewAdapterCattle;
    private RecyclerViewAdapterProduct recyclerViewAdapterProduct;
    private ArrayAdapter<IrrigationDetails> arrayAdapterIrrigationDetails;

    /**
     * CheckSpinnerSelection, CheckAcre and Checkboxstatus are "Yes"/empty flags set by the crop
     * rows. The refresh button in the crop dialog appears only when all three read "Yes". Clearing
     * the search text resets all three to empty.
     */
    String strFarmerDOB, CheckSpinnerSelection = "No", CheckAcre = "";
    ClassConnectionDetector cd;
    Utilities utilities;
    String user_id = "0";
    /**
     * Set true only after a submit passes validation. localBroadcastReceiver acts on a location
     * broadcast only while it is true and sets it false afterwards, so one button press leads to
     * at most one request from that path.
     */
    boolean callSubmitFunction = false;
    String strRemarkID = "";
    /**
     * Touch markers for the crop rows. Touch listeners on the acre field and the checkbox set
     * them, and filter() sets both false. Text and check changes made while rows are being bound
     * therefore count as user edits only when a touch has happened since the last filter.
     */
    Boolean aBooleanEdittextChnage = false, aBooleanEdittextCheckbox = false;

    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    private ArrayList<PersonCategory> categoryArrayList = new ArrayList<>();
    /**
     * Position chosen by setStateSelected. It is not reset there, so an id with no match keeps the
     * last position found, which is 0 until a match has been made.
     */
    private int selectedStatePosition = 0;

    private int selectedTalukaPosition = 0;
    /**
     * Master crop list from the server. Its indexes are the keys stored in sparseBooleanArrayLand,
     * and each CropDetails also carries that row's tick marker, acre, irrigation id and other-crop
     * name.
     */
    private ArrayList<CropDetails> arrayListCropDetailsLand = new ArrayList<>();

    ArrayAdapter<CropDetails> arrayAdapterCropDetails;
    /**
     * Receives a full copy of the visible crop rows each time a row's acre, tick or irrigation
     * changes. filter() reads it when the search is cleared, to put ticked rows back into the
     * master list by crop name.
     */
    private ArrayList<CropDetails> arrayListCropFinal = new ArrayList<>();
    /**
     * Rows matching the current crop search. RecyclerViewAdapterCrop.Filterdata() makes the
     * adapter show this list, so adapter positions then index filteredList rather than the master
     * list.
     */
    private ArrayList<CropDetails> filteredList = new ArrayList<>();
    private ArrayList<CropDetails> arrayListCropDetailsCattle = new ArrayList<>();
    private ArrayList<ProductDetails> arrayListProductDetails = new ArrayList<>();
    /**
     * Selection sets for products, crops and cattle. A key is an index into the matching full
     * list, and only true values are ever put, so size() is the number of ticked rows. Submit
     * rejects a size of zero for crops and for products.
     */
    private SparseBooleanArray sparseBooleanArrayProduct = new SparseBooleanArray();
    private SparseBooleanArray sparseBooleanArrayLand = new SparseBooleanArray();
    private SparseBooleanArray sparseBooleanArrayCattle = new SparseBooleanArray();
    Dialog dialogMultiSelect;
    private ArrayList<IrrigationDetails> arrayListIrrigationDetails = new ArrayList<>();
    /**
     * Comma-joined values rebuilt from the selections and kept parallel by position. For example,
     * crops with ids 11 and 14, with 2 and 1.5 acres on irrigation types 3 and 2, give "11,14",
     * "2,1.5" and "3,2".
     */
    String selectedProductId = "", selectedCropId = "", selectedOtherCrop = "", selectedAcers = "", selectedIrrigationId = "", selectedCattleId = "", selectedCattleCount = "";

    ProgressDialog dialog;
    View rootview;
    My_AutoCompleteTextView atv_crop_name;

    /**
     * Saved values of the record being edited, copied from the arguments in onCreateView.
     */
    String fldFarmerDob = "", marketNearby, cattleCount, cattleId, aadhaarNo, IrrigationId, other_crop_name;
    String cropName, cropOtherName, dailyTranId;
    AppCompatButton imgRefresh;
    String Checkboxstatus = "No";
    boolean submitForm = false;

    FarmerDetails farmerDetails;
    boolean isUpdate, isAutoCompleteTextSearched = false;
    String fld_farmer_id, fld_farmer_name, fld_farmer_address, fld_farmer_mobile, fld_farmer_mobile2,
            fld_farmer_email, fld_farmer_state, fld_farmer_district,
            fld_farmer_taluka, fld_farmer_city, fld_crop_id, fld_other_crop_name,
            fld_acre, fld_used_product,
            fld_irrigation_id,
            fld_product_id, fld_category_id, fld_contact_person_name, fld_meeting_location;
    String otherCrop = "";
    EditText etRemark, etFarmerDOB, etAadhaarCard, etContactPersonName, etMarketNearby, etMeetingLocation;
    /**
     * pdCanceller runs the location fallback after locationTryTimeout seconds. That value is read
     * from preferences in init, with 30 as the default.
     */
    private Handler pdCanceller;
    int locationTryTimeout;
    private long startLimit = 0L;
    /**
     * Created by whichever request method runs first and shared by all later requests; onDestroy
     * stops it.
     */
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_farmer_registration, container, false);

        Bundle bundle = getArguments();
        // The location helper is created before init() because the submit listener set up there
        // calls locationHelper.requestLocationUpdate(). getLocation() fills latitude and longitude
        // early, for the fallback path.
        locationHelp();
        getLocation();
        // init() runs before the arguments are read. Its lookup requests answer through Volley
        // callbacks posted to the main thread, though, and those cannot run until onCreateView
        // returns. So isUpdate and the fld_ values set below are already in place when those
        // callbacks preselect saved values.
        init();
        if (bundle != null) {
            // A missing "list" argument or a null record leaves the fragment in create mode with
            // isUpdate false.
            farmerDetails = bundle.getParcelable("list");
            if (farmerDetails != null) {
                fld_farmer_id = farmerDetails.getFarmerId();
                fld_contact_person_name=farmerDetails.getFld_contact_person_name();
                fld_farmer_name = farmerDetails.getFld_farmer_name();
                fld_farmer_address = farmerDetails.getFld_address();
                fld_farmer_mobile = farmerDetails.getFld_mobile_no();
                fld_farmer_mobile2 = farmerDetails.getFld_mobile_no2();
                fld_farmer_email = farmerDetails.getFld_email();
                fld_farmer_state = farmerDetails.getState_id();
                fld_farmer_district = farmerDetails.getDist_id();
                fld_farmer_taluka = farmerDetails.getTaluka_id();
                fld_farmer_city = farmerDetails.getVillage();
                fld_crop_id = farmerDetails.getCrop_id();
                fld_other_crop_name = farmerDetails.getFld_other_crop_name();
                fld_acre = farmerDetails.getAcre();
                fld_used_product = farmerDetails.getCurrent_product_used();
                fld_irrigation_id = farmerDetails.getIrrigation_id();
                fld_product_id = farmerDetails.getProduct_id();
                fld_contact_person_name=farmerDetails.getFld_contact_person_name();
                fld_meeting_location=farmerDetails.getFld_meeting_location();
                fld_category_id = farmerDetails.getFld_category_id();
                aadhaarNo = farmerDetails.getFld_aadhaar_no();
                marketNearby = farmerDetails.getFld_market_nearby();
                cattleId = farmerDetails.getFld_cattle_id();
                cattleCount = farmerDetails.getFld_cattle_count();
                fldFarmerDob = farmerDetails.getFldFarmerDob();
                // Update mode needs both a record and an "is_update" argument equal to "yes". Any
                // other value, or none, gives create mode, with the record's values still loaded
                // into the fields.
                isUpdate = bundle.getString("is_update", "").equals("yes");
            }
        }

        // Only the text fields are filled here; spinners and the crop and product summaries are
        // set when their lookup lists arrive. The remark field becomes visible only in update
        // mode, and a visible remark must be filled before submit passes.
        if (isUpdate) {
            btn_submit.setText("UPDATE");
            et_mobile_no.setText(fld_farmer_mobile);
            et_mobile_no2.setText(fld_farmer_mobile2);
            et_address.setText(fld_farmer_address);
            et_product_used.setText(fld_used_product);
            et_village.setText(fld_farmer_city);
            et_email.setText(fld_farmer_email);
            et_name.setText(fld_farmer_name);
            etRemark.setVisibility(View.VISIBLE);
        } else {
            btn_submit.setText("SUBMIT");
        }


        return rootview;
    }

    /**
     * locationUpdateListener is a final field initialised when the fragment object is constructed,
     * so it is already set when this runs from onCreateView.
     */
    private void locationHelp() {
        locationHelper = new MyLocationHelper(getContext(), locationUpdateListener, false);
    }

    private MyLocationHelper locationHelper;
    private double latitude, longitude;

    private void init() {
        // user_id falls back to an empty string, and locationTryTimeout to 30 seconds, when the
        // preferences lack them.
        SharedPreferences pref = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        user_id = pref.getString("user_id", "");
        locationTryTimeout = pref.getInt("locationTryTimeout", 30);
        utilities = new Utilities(getActivity());
        cd = new ClassConnectionDetector(getActivity());

        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_district = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, talukaList);
        categoryArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, categoryArrayList);
        // Position 0 of each lookup list is a placeholder with id "0". Validation treats that id
        // as nothing chosen, and server entries are appended after it.
        categoryArrayList.add(new PersonCategory("0", "Select Person Category"));

        arrayAdapterCropDetails = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, arrayListCropDetailsLand);
        arrayAdapterIrrigationDetails = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, arrayListIrrigationDetails);
        // This placeholder is replaced when getCropAndIrigationDetails() answers. That method
        // clears the list before reading the irrigation array and re-adds the placeholder only
        // once the array has been read.
        arrayAdapterIrrigationDetails.add(new IrrigationDetails("0", "Select Type"));
        et_name = rootview.findViewById(R.id.et_farmer_name);
        et_address = rootview.findViewById(R.id.et_address);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_village = rootview.findViewById(R.id.et_village);
        et_email = rootview.findViewById(R.id.et_email);
        et_product_used = rootview.findViewById(R.id.et_product_used);
        spinnerSpecialPersonCategory = rootview.findViewById(R.id.spinner_spicial_person_cate);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        tvCrop = rootview.findViewById(R.id.tvCrop);
        trLandDetails = rootview.findViewById(R.id.trLandDetails);
        tvProduct = rootview.findViewById(R.id.tvProduct);
        etRemark = rootview.findViewById(R.id.et_remark);
        btn_submit = rootview.findViewById(R.id.btn_submit);

        // The district and state adapters are rebuilt with the dropdown layout set. They still
        // wrap the same lists, so later clear and add calls on those lists are what the spinners
        // show.
        arrayadapter_district = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);

        // The placeholder district carries a taluka list holding only the taluka placeholder.
        // Choosing it therefore leaves the taluka spinner with only "Select Taluka *".
        ArrayList<Model_Spinner_Taluka> list_taluka = new ArrayList<>();
        list_taluka.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
        districtList.clear();

        districtList.add(new Model_Spinner_District("0", "Select District *", list_taluka));
        stateList.clear();
        stateList.add(new Model_Spinner_State("0", "Select State *"));

        arrayadapter_taluka = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);

        // Spinners get their adapters before any data arrives, so each one shows only its
        // placeholder until its request answers.
        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);
        spinnerSpecialPersonCategory.setAdapter(categoryArrayAdapter);


        // Without a connection no lookups are requested. State, district, taluka and category then
        // stay on their placeholders, and submit stops at the first of those checks that is
        // reached.
        if (cd.isConnectingToInternet()) {
            getCropAndIrigationDetails();
            getPersonCategory();
            getState();
        }
        // These fresh adapters are not attached yet. Later setAdapter calls in the spinner
        // listeners and in ParseJSON_District_taluka attach them, and since they wrap the same
        // lists the items shown match.
        arrayadapter_district = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);

        // Tapping the crop row or the product text opens a fresh multi-select dialog. The
        // selection arrays are shared fields, so earlier ticks are still shown.
        trLandDetails.setOnClickListener(v -> openMultiSelectionDialogLandDetails(tvCrop));
        tvProduct.setOnClickListener(v -> openMultiSelectionDialogProduct(tvProduct));

        // Reads every field again on each press, then runs the checks in order. The first failing
        // check shows a toast, focuses its field where there is one, and nothing is sent.
        btn_submit.setOnClickListener(v -> {
            fld_farmer_name = et_name.getText().toString().trim();
            fld_farmer_address = et_address.getText().toString().trim();
            fld_farmer_mobile = et_mobile_no.getText().toString().trim();
            fld_farmer_mobile2 = et_mobile_no2.getText().toString().trim();
            fld_farmer_city = et_village.getText().toString().trim();
            fld_farmer_email = et_email.getText().toString().trim();
            fld_used_product = et_product_used.getText().toString().trim();

            // When a spinner has no selected item the field keeps its earlier value, which in
            // update mode is the saved id from the arguments.
            Model_Spinner_State stateModel = (Model_Spinner_State) spinner_state_name.getSelectedItem();
            if (stateModel != null) {
                fld_farmer_state = stateModel.getState_id();
            }

            Model_Spinner_District districtModel = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
            if (districtModel != null) {
                fld_farmer_district = districtModel.getDistrict_id();
            }

            Model_Spinner_Taluka talukaModel = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
            if (talukaModel != null) {
                fld_farmer_taluka = talukaModel.getTaluka_id();
            }
            PersonCategory spiCateModel = (PersonCategory) spinnerSpecialPersonCategory.getSelectedItem();
            if (spiCateModel != null) {
                fld_category_id = spiCateModel.getFld_category_id();
            }
            // A null category id becomes an empty string so the equals checks below cannot throw;
            // the empty string is then rejected like the placeholder "0".
            fld_category_id = fld_category_id != null ? fld_category_id : "";

            if (fld_farmer_name.length() == 0) {
                Toast.makeText(getActivity(), "Please Enter Farmer Name", Toast.LENGTH_SHORT).show();
                et_name.requestFocus();
            } else if (fld_farmer_address.length() == 0) {
                Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
                et_address.requestFocus();
            } else if (fld_farmer_mobile.length() < 10) {
                Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
                et_mobile_no.requestFocus();
            } else if (fld_farmer_mobile2.length() > 0 && fld_farmer_mobile2.length() < 10) {
                Toast.makeText(getActivity(), "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_SHORT).show();
                et_mobile_no2.requestFocus();
            } else if (fld_farmer_email.length() > 0 && !fld_farmer_email.matches(regEx)) {
                Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_SHORT).show();
                et_email.requestFocus();
            } else if (fld_farmer_city.length() == 0) {
                et_village.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Village Name", Toast.LENGTH_SHORT).show();
            } else if (fld_farmer_state != null && fld_farmer_state.equals("0")) {
                Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
            } else if (fld_farmer_district != null && fld_farmer_district.equals("0")) {
                Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
            } else if (fld_farmer_taluka != null && fld_farmer_taluka.equals("0")) {
                Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
            } else if (fld_category_id.equals("0") || fld_category_id.equals("")) {
                Toast.makeText(getActivity(), "Please Select Person Category", Toast.LENGTH_SHORT).show();
            }
            else if (sparseBooleanArrayLand.size() == 0) {
                Toast.makeText(getActivity(), "Please Select Crop", Toast.LENGTH_SHORT).show();
            } else if (sparseBooleanArrayProduct.size() == 0) {
                Toast.makeText(getActivity(), "Please Select Products(उत्पादने)", Toast.LENGTH_SHORT).show();
            }
            else if (etRemark.getText().toString().isEmpty() && etRemark.getVisibility() == View.VISIBLE) {
                Toast.makeText(getActivity(), "Please Select Remark For Other ", Toast.LENGTH_SHORT).show();
                etRemark.requestFocus();
            }
            else {
                // From API 26 the receiver is registered with RECEIVER_NOT_EXPORTED. Any exception
                // from registering is printed, and the flow still goes on to request a location.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // showDialog() starts the fallback timer before the location request is made. The
                // GetLocationUsingGoogleApi counters and flag are reset so the new request starts
                // its counting from zero.
                showDialog();
                GetLocationUsingGoogleApi.locationCallCount = 0;
                GetLocationUsingGoogleApi.locationRequestCount = 0;
                GetLocationUsingGoogleApi.checkLocationForCount = true;
                locationHelper.requestLocationUpdate();
                // Setting callSubmitFunction after requesting the location is enough, because a
                // receiver registered without a handler runs on the main thread. It therefore
                // cannot run before this click handler finishes.
                callSubmitFunction = true;
            }
        });

        // Copies the chosen district's taluka list into talukaList and reattaches the adapter. In
        // update mode it then tries to select the saved taluka, which falls back to the
        // placeholder when the district does not contain it.
        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Model_Spinner_District model_spinner_district = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                if (model_spinner_district != null) {
                    talukaList.clear();
                    talukaList.addAll(model_spinner_district.getTalukaList());
                    arrayadapter_taluka.notifyDataSetChanged();
                    spinner_taluka_name.setAdapter(arrayadapter_taluka);
                }
                if (isUpdate) {
                    setTalukaSelected(fld_farmer_taluka);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Picking a real state fetches its districts from the server. Picking the placeholder
        // resets the district list, without a request, to the single placeholder district, whose
        // taluka list holds only the taluka placeholder.
        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Model_Spinner_State model_spinner_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                if (model_spinner_state != null) {
                    if (!model_spinner_state.getState_id().equals("0")) {
                        get_district_taluka(model_spinner_state.getState_id());
                    } else {
                        districtList.clear();
                        talukaList.clear();
                        ArrayList<Model_Spinner_Taluka> list_taluka = new ArrayList<>();
                        list_taluka.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                        districtList.clear();
                        districtList.add(new Model_Spinner_District("0", "Select District *", list_taluka));
                        spinner_dist_name.setAdapter(arrayadapter_district);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The receiver and the request queue belong to this fragment, so both are released when it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localBroadcastReceiver != null) {
            unregisterReceiver();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Called after each submit or update response as well as in onDestroy. Unregistering a
     * receiver that is no longer registered throws, and the catch here absorbs that, so the second
     * call only prints a stack trace.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches states for user_id and appends each {fld_state_id, fld_name} entry after the
     * placeholder. Once the list is complete, the saved state, if any, is selected. That fires the
     * state listener, which loads that state's districts.
     */
    private void getState() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        String urlRequest = ClassGlobal.Base_Url + "get_state";

        StringRequest request = new StringRequest(Request.Method.POST, urlRequest, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response arriving after the fragment has been detached is ignored, since
                // getActivity() would then be null when the adapter is built.
                if (!isAdded()) return;
                dialog.dismiss();
                try {
                    JSONArray _json = new JSONArray(response);
                    if (_json.length() > 0) {
                        for (int i = 0; i < _json.length(); i++) {
                            JSONObject obj = _json.getJSONObject(i);
                            stateList.add(new Model_Spinner_State(obj.getString("fld_state_id"), obj.getString("fld_name")));
                            arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);
                            arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                            spinner_state_name.setAdapter(arrayadapter_state);
                        }
                        if (fld_farmer_state != null && !fld_farmer_state.equals("")) {
                            setStateSelected(fld_farmer_state);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                return params;
            }
        };
        // Each attempt waits up to 25 s (25000 ms), and retries and backoff use Volley's defaults.
        // Every request in this class uses the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is created lazily here and in each of the other request methods, so whichever
        // request runs first creates it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    /**
     * Loads person categories with no parameters and appends each {fld_category_id,
     * fld_category_name} after the placeholder. Update mode then selects the saved category once
     * the list is filled.
     */
    private void getPersonCategory() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        String urlRequest = ClassGlobal.Base_Url + "get_person_category";

        StringRequest request = new StringRequest(Request.Method.POST, urlRequest, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    JSONArray _json = new JSONArray(response);
                    if (_json.length() > 0) {
                        for (int i = 0; i < _json.length(); i++) {
                            JSONObject obj = _json.getJSONObject(i);
                            categoryArrayList.add(new PersonCategory(obj.getString("fld_category_id"), obj.getString("fld_category_name")));
                            categoryArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            spinnerSpecialPersonCategory.setAdapter(categoryArrayAdapter);
                        }
                        if (isUpdate) {
                            setSpecialCategorySelected(fld_category_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    /**
     * Asks for all districts of one state, each with its talukas, and hands the raw response text
     * to ParseJSON_District_taluka. The state id and user_id are the only parameters.
     */
    private void get_district_taluka(final String str_state) {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        String urlRequest = ClassGlobal.Base_Url + "get_district_taluka";

        StringRequest request = new StringRequest(Request.Method.POST, urlRequest, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                ParseJSON_District_taluka(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("state_id", str_state);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    /**
     * Expects an array of districts shaped like {fld_dist_id, fld_dist_name,
     * taluka:[{fld_taluka_id, fld_name}]}. For example, one district "5" with one taluka "9"
     * yields districtList [placeholder, 5], and district 5's taluka list is [placeholder, 9].
     */
    private void ParseJSON_District_taluka(String json) {
        try {

            JSONArray jsonArray = new JSONArray(json);
            // An empty array leaves the previous district list in place, though the spinner is
            // still refreshed below.
            if (jsonArray.length() > 0) {
                districtList.clear();
                ArrayList<Model_Spinner_Taluka> list_taluka = new ArrayList<>();
                list_taluka.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                districtList.add(new Model_Spinner_District("0", "Select District *", list_taluka));
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    JSONArray jsonArray_taluka = jsonObject.getJSONArray("taluka");

                    // Each district built here starts its taluka list with its own placeholder, so
                    // taluka position 0 means nothing chosen.
                    ArrayList<Model_Spinner_Taluka> list_taluka1 = new ArrayList<>();
                    list_taluka1.add(new Model_Spinner_Taluka("0", "Select Taluka *"));


                    for (int j = 0; j < jsonArray_taluka.length(); j++) {

                        list_taluka1.add(new Model_Spinner_Taluka(jsonArray_taluka.getJSONObject(j).getString("fld_taluka_id"), jsonArray_taluka.getJSONObject(j).getString("fld_name")));

                    }

                    districtList.add(new Model_Spinner_District(jsonObject.getString("fld_dist_id"), jsonObject.getString("fld_dist_name"), list_taluka1));
                }
            }

            // Reattaching the adapter makes the spinner redraw. In update mode the saved district
            // is then selected, which fires the district listener and fills the talukas.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);
            if (isUpdate) {
                setDistrictSelected(fld_farmer_district);
            }
        } catch (Exception e) {
            // A parse error stops the loop. Districts read before the error stay in the list, but
            // the spinner refresh after the loop is skipped.
            e.printStackTrace();

        }
    }

    /**
     * Sends a new farmer record only when both coordinates are non-zero; with either at 0.0, for
     * example 18.5 and 0.0, it shows the location alert instead. The receiver made the button
     * unclickable, and it is made clickable again on every outcome.
     */
    private void submit_farmer_details(final double lat, final double longitd) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        if (lat != 0.0 && longitd != 0.0) {
            String urlRequest = ClassGlobal.Base_Url + "add_farmer_details";
            StringRequest request = new StringRequest(Request.Method.POST, urlRequest, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The receiver is unregistered as soon as the server answers, so later
                    // location broadcasts no longer reach this fragment.
                    dialog.dismiss();
                    unregisterReceiver();
                    btn_submit.setClickable(true);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // On "success" the local data held by utilities is truncated, the
                        // coordinates are stored for the next distance check, and the fragment is
                        // popped. "already_exists_mobile_no" leaves the form open, and any other
                        // status does nothing visible.
                        if (status.equals("success")) {
                            utilities.truncateDatabase();
                            SharedPreferences.Editor edit = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE).edit();
                            edit.putFloat("lastLatitude", (float) lat);
                            edit.putFloat("lastLongitude", (float) longitd);
                            // commit() writes synchronously, so the stored coordinates are in
                            // place before the next request reads them.
                            edit.commit();
                            Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                            try {
                                // getCurrentFocus() can be null once the fragment has been popped;
                                // the catch absorbs the resulting exception.
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status.equals("already_exists_mobile_no")) {
                            Toast.makeText(getActivity(), "Mobile No already exits.....!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    btn_submit.setClickable(true);
                    dialog.dismiss();
                    unregisterReceiver();
                    ClassGlobal.showResponseError(getActivity(), error, null);
                }
            }) {
                // Volley calls getParams when it builds the request body, so every value here is
                // read at send time rather than when the request is queued.
                @Override
                protected Map<String, String> getParams() {
                    // Distance in metres from the last successfully sent location to this one. A
                    // stored latitude of 0 means none has been stored yet, so the first submission
                    // sends 0.0. Two points about 0.01 degrees of latitude apart give roughly 1100
                    // m.
                    Location lastLoc = new Location("");
                    Location newLoc = new Location("");
                    newLoc.setLatitude(lat);
                    newLoc.setLongitude(longitd);

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                    lastLoc.setLatitude(sharedPreferences.getFloat("lastLatitude", 0f));
                    lastLoc.setLongitude(sharedPreferences.getFloat("lastLongitude", 0f));
                    double lastDiff = 0.0;
                    if(lastLoc.getLatitude() != 0){
                        lastDiff = lastLoc.distanceTo(newLoc);
                    }

                    String geoAddress = ClassGlobal.getGeoAddress(getActivity(), lat, longitd);
                    Map<String, String> map = new HashMap<>();
                    String locationRouteHistory = utilities.getLocationRouteHistory();
                    map.put("locationHistoryString", locationRouteHistory);

                    map.put("fld_farmer_name", fld_farmer_name);
                    map.put("fld_address", fld_farmer_address);
                    map.put("user_id", user_id);
                    map.put("fld_category_id", fld_category_id);
                    map.put("state", fld_farmer_state);
                    map.put("district", fld_farmer_district);
                    map.put("taluka", fld_farmer_taluka);
                    map.put("fld_mobile_no", fld_farmer_mobile);
                    map.put("fld_mobile_no2", fld_farmer_mobile2);
                    map.put("fld_email_id", fld_farmer_email);
                    map.put("fld_village", fld_farmer_city);
                    map.put("selectedProductId", selectedProductId);
                    // Each id list drops one leading comma, and the trimmed value is written back
                    // into the field so a later resend uses it too. For example ",11,14" becomes
                    // "11,14".
                    if (selectedCropId.startsWith(",")) {
                        selectedCropId = selectedCropId.substring(1);
                    }
                    if (selectedAcers.startsWith(",")) {
                        selectedAcers = selectedAcers.substring(1);
                    }
                    if (selectedIrrigationId.startsWith(",")) {
                        selectedIrrigationId = selectedIrrigationId.substring(1);
                    }
                    // read after the strip, so the total acres never start with a comma
                    map.put("fld_total_acre", selectedAcers);
                    System.out.println("Id 12 :" + selectedCropId);
                    System.out.println("Id 12 :" + selectedAcers);
                    System.out.println("Id 12 :" + selectedIrrigationId);
                    map.put("selectedCropId", selectedCropId);
                    map.put("selectedAcers", selectedAcers);
                    map.put("selectedIrrigationId", selectedIrrigationId);
                    map.put("selectedCattleId", selectedCattleId);
                    map.put("selectedCattleCount", selectedCattleCount);
                    map.put("currentProductUsed", fld_used_product);
                    map.put("latitude", String.valueOf(lat));
                    map.put("longitude", String.valueOf(longitd));
                    // The separate network and GPS fixes come from Act_Home's shared gpsTracker
                    // and are sent beside the coordinates the receiver chose.
                    map.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    map.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    map.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    map.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                    map.put("differenceByAndroid", String.valueOf(lastDiff));
                    map.put("remark", etRemark.getText().toString());
                    map.put("geoAddress", geoAddress);
                    map.put("strNetworkInfo",NetworkUtils.getNetworkInfo(getActivity()));
                    // The battery level is sent as the integer returned by BatteryUtils, turned
                    // into text such as "57".
                    int batteryPct = BatteryUtils.getBatteryPercentage(getActivity());
                    map.put("strBatteryInfo",String.valueOf(batteryPct));

                    // is_mock_location is "1" when Act_Home has flagged the location as mock, and
                    // "0" otherwise.
                    if (Act_Home.isMockLocation)
                        map.put("is_mock_location", "1");
                    else
                        map.put("is_mock_location", "0");

                    return map;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }
            requestQueue.add(request);
        } else {
            // Without usable coordinates no request is made. The button is re-enabled, and a
            // non-cancelable alert asks the user to check GPS, network and permissions.
            dialog.dismiss();
            btn_submit.setClickable(true);
            new AlertDialog.Builder(getActivity()).setTitle("Unable to get Current Location.!").setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" + "Allow all permissions then restart application and Try Again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            }).show();
        }

    }

    /**
     * Sends the edited record under the same coordinate rule as a new one, but with different key
     * names (farmer_name, mobile_no and so on) and with farmerID added. fld_total_acre is sent
     * empty, and the leading-comma trim and the network, battery and mock fields are left out.
     */
    private void update_farmer_details(final double lat, final double longitd) {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        if (lat != 0.0 && longitd != 0.0) {
            String urlRequest = ClassGlobal.Base_Url + "update_farmer_detail";

            StringRequest request = new StringRequest(Request.Method.POST, urlRequest, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A detached fragment ignores the answer; otherwise the receiver is released
                    // and the status decides the outcome.
                    if (!isAdded()) return;
                    dialog.dismiss();
                    unregisterReceiver();
                    try {
                        JSONObject _json = new JSONObject(response);
                        String str_status = _json.getString("status");
                        // On "success" it truncates local data, stores the coordinates and pops
                        // back. "already_exists_mobile" and "error" each show a toast and keep the
                        // form open.
                        if (str_status.equals("success")) {
                            utilities.truncateDatabase();
                            SharedPreferences.Editor edit = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE).edit();
                            edit.putFloat("lastLatitude", (float) lat);
                            edit.putFloat("lastLongitude", (float) longitd);
                            edit.commit();

                            Toast.makeText(getActivity(), "Record Updated Successfully.!", Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                            try {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (str_status.equals("already_exists_mobile")) {
                            Toast.makeText(getActivity(), "Already exists mobile number ", Toast.LENGTH_SHORT).show();
                        } else if (str_status.equals("error")) {
                            Toast.makeText(getActivity(), "Not Updated", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    unregisterReceiver();
                    ClassGlobal.showResponseError(getActivity(), error, null);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    // Same distance rule as for a new record: 0.0 until a first location has been
                    // stored after a successful send.
                    Location lastLoc = new Location("");
                    Location newLoc = new Location("");
                    newLoc.setLatitude(lat);
                    newLoc.setLongitude(longitd);

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                    lastLoc.setLatitude(sharedPreferences.getFloat("lastLatitude", 0f));
                    lastLoc.setLongitude(sharedPreferences.getFloat("lastLongitude", 0f));
                    double lastDiff = 0.0;
                    if(lastLoc.getLatitude() != 0){
                        lastDiff = lastLoc.distanceTo(newLoc);
                    }

                    Map<String, String> map = new HashMap<>();
                    String locationRouteHistory = utilities.getLocationRouteHistory();
                    String geoAddress = ClassGlobal.getGeoAddress(getActivity(), lat, longitd);

                    // farmerID tells the server which record to change; it comes from the record
                    // passed in the arguments.
                    map.put("farmerID", fld_farmer_id);

                    map.put("locationHistoryString", locationRouteHistory);
                    map.put("farmer_name", fld_farmer_name);
                    map.put("address", fld_farmer_address);
                    map.put("user_id", user_id);
                    map.put("category_id", fld_category_id);
                    map.put("state", fld_farmer_state);
                    map.put("district", fld_farmer_district);
                    map.put("taluka", fld_farmer_taluka);
                    map.put("mobile_no", fld_farmer_mobile);
                    map.put("mobile_no2", fld_farmer_mobile2);
                    map.put("fld_total_acre", "");
                    map.put("email_id", fld_farmer_email);
                    map.put("village", fld_farmer_city);

                    map.put("selectedProductId", selectedProductId);
                    map.put("selectedCropId", selectedCropId);
                    map.put("selectedAcers", selectedAcers);
                    map.put("selectedIrrigationId", selectedIrrigationId);
                    map.put("selectedCattleId", selectedCattleId);
                    map.put("selectedCattleCount", selectedCattleCount);
                    map.put("currentProductUsed", fld_used_product);
                    map.put("latitude", String.valueOf(lat));
                    map.put("longitude", String.valueOf(longitd));
                    map.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    map.put("networkLongitude",String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    map.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    map.put("gpsLongitude",String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                    map.put("differenceByAndroid", String.valueOf(lastDiff));
                    map.put("remark", etRemark.getText().toString());
                    map.put("geoAddress",geoAddress);
                    return map;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }
            requestQueue.add(request);

        } else {
            // The button is not touched here because, in update mode, the receiver never made it
            // unclickable.
            dialog.dismiss();
            new AlertDialog.Builder(getActivity()).setTitle("Unable to get Current Location.!").setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" + "Allow all permissions then restart application and Try Again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            }).show();
        }
    }

    /**
     * Loads crops, irrigation types and products in one answer, with arrays "cropDetailsData",
     * "irrigationDetailsData" and "productDetailsData". Each array is read in its own try, so a
     * missing array leaves only that list empty while the others still fill.
     */
    private void getCropAndIrigationDetails() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        String urlRequest = ClassGlobal.Base_Url + "getCropAndIrigationDetails";

        StringRequest request = new StringRequest(Request.Method.POST, urlRequest, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    arrayListCropDetailsLand.clear();
                    try {
                        JSONArray jsonArrayCrop = jsonObject.getJSONArray("cropDetailsData");
                        for (int i = 0; i < jsonArrayCrop.length(); i++) {
                            JSONObject object = jsonArrayCrop.getJSONObject(i);
                            arrayListCropDetailsLand.add(new CropDetails(object.getString("fld_crop_id"), object.getString("fld_crop_name")));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arrayListIrrigationDetails.clear();
                    try {
                        JSONArray jsonArrayIrrigation = jsonObject.getJSONArray("irrigationDetailsData");
                        // The irrigation placeholder is added after the array is found and before
                        // its entries, so the list again starts with "0".
                        arrayListIrrigationDetails.add(new IrrigationDetails("0", "Select Type"));
                        for (int i = 0; i < jsonArrayIrrigation.length(); i++) {
                            JSONObject object = jsonArrayIrrigation.getJSONObject(i);
                            arrayListIrrigationDetails.add(new IrrigationDetails(object.getString("fld_id"), object.getString("fld_irrigation_name")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arrayListProductDetails.clear();
                    try {
                        JSONArray jsonArrayProduct = jsonObject.getJSONArray("productDetailsData");
                        for (int i = 0; i < jsonArrayProduct.length(); i++) {
                            JSONObject object = jsonArrayProduct.getJSONObject(i);
                            arrayListProductDetails.add(new ProductDetails(object.getString("fld_product_id"), object.getString("fld_product_name")));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In update mode the product adapter is built here, sharing
                // sparseBooleanArrayProduct. setProductSelected can then read the selection
                // through it and fill tvProduct and selectedProductId before any dialog opens.
                if (arrayListProductDetails.size() > 0) {
                    try {
                        if (isUpdate) {
                            recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(getActivity(), arrayListProductDetails, sparseBooleanArrayProduct);
                            setProductSelected(fld_product_id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The same applies to crops: the adapter is built first, then the saved crop ids,
                // acres and irrigation ids are ticked and joined.
                if (arrayListCropDetailsLand.size() > 0) {
                    try {
                        if (isUpdate) {
                            recyclerViewAdapterLand = new RecyclerViewAdapterCrop(getActivity(), arrayListCropDetailsLand, sparseBooleanArrayLand, arrayListIrrigationDetails);
                            setCropSelected(fld_crop_id, fld_acre, fld_irrigation_id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    /**
     * Takes coordinates from Act_Home's shared GetLocationUsingGoogleApi when it can give a
     * location; otherwise it replaces that shared instance with a new one. A second pass repeats
     * this if either value is still 0.0.
     */
    public void getLocation() {
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());

        }
        if (latitude == 0.0 || longitude == 0.0) {
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());

            }
        }
        // Fall back to the last location stored in preferences
        if (latitude == 0.0 || longitude == 0.0) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
            // The stored strings default to "0", which parses to 0.0, and a blank stored string
            // also gives 0.0. Either way the coordinates stay zero, and the send methods then show
            // their location alert.
            String strLat = sharedPreferences.getString("currentLatitude", "0");
            String strLng = sharedPreferences.getString("currentLongitude", "0");
            this.latitude = strLat.trim().length() > 0 ? Double.parseDouble(strLat) : 0.0;
            this.longitude = strLng.trim().length() > 0 ? Double.parseDouble(strLng) : 0.0;
        }

    }

    /**
     * Runs on each change of the crop search text. An empty text first copies ticked rows from
     * arrayListCropFinal back into the master list by crop name, then shows the whole list. Other
     * text keeps rows whose name contains it, ignoring case; "wh" keeps "Wheat". Both touch
     * markers are cleared so that rebinding rows is not taken as user edits.
     */
    public void filter(String text) {
        filteredList.clear();
        aBooleanEdittextCheckbox = aBooleanEdittextChnage = false;
        if (text.length() == 0) {

            for (int i = 0; i < arrayListCropFinal.size(); i++) {
                String AutocompleteName = arrayListCropFinal.get(i).getFld_crop_name();
                String CheckTruename = arrayListCropFinal.get(i).getIscheck_name();
                for (int j = 0; j < arrayListCropDetailsLand.size(); j++) {
                    // A row counts as ticked when its marker string contains "/true", for example
                    // "Wheat/true".
                    if (AutocompleteName.equals(arrayListCropDetailsLand.get(j).getFld_crop_name()) && CheckTruename.contains("/true")) {
                        arrayListCropDetailsLand.set(j, arrayListCropFinal.get(i));
                    }
                }
            }
            filteredList.addAll(arrayListCropDetailsLand);
            // Filterdata() needs recyclerViewAdapterLand, which is created when the crop dialog
            // opens; that dialog holds the search field whose watcher calls this method.
            recyclerViewAdapterLand.Filterdata();
        }
        else {
            for (CropDetails item : arrayListCropDetailsLand) {
                if (item.getFld_crop_name().toLowerCase().contains(text.toLowerCase())) {
                    filteredList.add(item);
                }
            }
            recyclerViewAdapterLand.Filterdata();
        }
    }

    /**
     * Builds a new crop adapter over the master list and the shared selection array each time the
     * dialog opens, so ticks, acres and irrigation from earlier openings reappear. The search box
     * narrows the rows, and OK turns the ticks into the summary text and the id lists.
     */
    private void openMultiSelectionDialogLandDetails(final TextView tvCrop) {

        try {
            recyclerViewAdapterLand = new RecyclerViewAdapterCrop(getActivity(), arrayListCropDetailsLand, sparseBooleanArrayLand, arrayListIrrigationDetails);
            dialogMultiSelect = new Dialog(getActivity());
            dialogMultiSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMultiSelect.setContentView(R.layout.xml_popup_spinner_multiselect_crop_selection);
            dialogMultiSelect.setCanceledOnTouchOutside(false);

            RecyclerView rv_list = dialogMultiSelect.findViewById(R.id.rv_crop);
            TextView tv_ok = dialogMultiSelect.findViewById(R.id.tv_ok);
            TextView tv_cancel = dialogMultiSelect.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = dialogMultiSelect.findViewById(R.id.tv_popupTitle);
            atv_crop_name = dialogMultiSelect.findViewById(R.id.atv_crop_name);
            imgRefresh = dialogMultiSelect.findViewById(R.id.imgRefresh);
            // The refresh button clears the search text. Through the watcher, that restores the
            // full list and shows OK again.
            imgRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imgRefresh.setVisibility(View.GONE);
                    atv_crop_name.setText("");
                }
            });
            atv_crop_name.addTextChangedListener(new TextWatcher() {
                private final long DELAY = 50L;
                private Timer timer = new Timer();

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = s.toString();
                    filter(text);
                    // OK is shown only while the search is empty, so selections are confirmed
                    // against the full list; during a search only cancel is offered.
                    if (text.length() == 0) {
                        Checkboxstatus = "";
                        CheckSpinnerSelection = "";
                        CheckAcre = "";
                        imgRefresh.setVisibility(View.GONE);
                        tv_ok.setVisibility(View.VISIBLE);
                        tv_cancel.setVisibility(View.VISIBLE);
                    } else {
                        tv_ok.setVisibility(View.GONE);
                        tv_cancel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            tv_popupTitle.setText("SELECT CROP");

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMultiSelect.dismiss();
                }
            });

            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The three lists are emptied before rebuilding, so the first ticked crop
                        // found starts them.
                        selectedCropId = "";
                        selectedAcers = "";
                        selectedIrrigationId = "";
                        // The adapter was built on sparseBooleanArrayLand, so this returns that
                        // same object, holding the ticks made in the rows.
                        sparseBooleanArrayLand = recyclerViewAdapterLand.getSparseBooleanArrayselectedItems();
                        String Cropname = "", totallStr = "", stringAcer = "", irrigationId = "";
                        for (int i = 0; i < sparseBooleanArrayLand.size(); i++) {
                            int key = sparseBooleanArrayLand.keyAt(i);
                            // A key of -1 comes from indexOf when a ticked row is not found in the
                            // master list; such keys are removed instead of being used.
                            if (key < 0) {
                                sparseBooleanArrayLand.delete(key);
                            } else {
                                for (int j = 0; j < arrayListCropDetailsLand.size(); j++) {
                                    System.out.println("Acre Test :" + arrayListCropDetailsLand.get(j).getAcer());
                                    // Only the ticked row this key stands for is added, so each
                                    // ticked crop goes in once and an unticked one not at all.
                                    if (j == key) {
                                        // For example, keys 1 and 4 for Wheat (id 11, 2 acres,
                                        // irrigation 3) and Rice (id 14, 1.5 acres, irrigation 2)
                                        // give "Wheat (2), Rice (1.5)". They also give
                                        // selectedCropId "11,14", selectedAcers "2,1.5" and
                                        // selectedIrrigationId "3,2".
                                        Cropname = arrayListCropDetailsLand.get(j).getFld_crop_name();
                                        String id = arrayListCropDetailsLand.get(j).getFld_crop_id();
                                        String acerStr = arrayListCropDetailsLand.get(j).getAcer();
                                        other_crop_name = arrayListCropDetailsLand.get(j).getOther_crop_name();
                                        irrigationId = arrayListCropDetailsLand.get(j).getFld_irrigation_id();
                                        // A row never given an irrigation type has a null id. It
                                        // is read as "0", so the irrigation check below rejects
                                        // it.
                                        if (irrigationId == null) {
                                            irrigationId = "0";
                                        }
                                        stringAcer = acerStr != null ? acerStr.trim() : "";
                                        other_crop_name = other_crop_name != null ? other_crop_name.trim() : "";
                                        // The first entry added starts the lists, so they never
                                        // begin with a comma.
                                        if (selectedCropId.isEmpty()) {
                                            totallStr = Cropname + " (" + stringAcer + ")";
                                            selectedCropId = id;
                                            selectedAcers = stringAcer;
                                            selectedIrrigationId = irrigationId;
                                            // selectedOtherCrop keeps the last non-empty
                                            // other-crop name among the ticked rows.
                                            if (other_crop_name != null && !other_crop_name.isEmpty())
                                                selectedOtherCrop = other_crop_name;

                                        } else {
                                            totallStr = totallStr + ", " + Cropname + " (" + stringAcer + ")";
                                            selectedCropId = selectedCropId + "," + id;
                                            selectedAcers = selectedAcers + "," + stringAcer;
                                            selectedIrrigationId = selectedIrrigationId + "," + irrigationId;
                                            if (other_crop_name != null && !other_crop_name.isEmpty())
                                                selectedOtherCrop = other_crop_name;
                                        }
                                    }
                                }
                                // Each ticked crop's values are checked as it is added; a failed
                                // check returns with the dialog still open.
                                if (stringAcer.isEmpty()) {
                                    Toast.makeText(getActivity(), "Please Enter Valid Acre Count ..!", Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (irrigationId.equalsIgnoreCase("0")) {
                                    Toast.makeText(getActivity(), "Please Enter Irrigation Type ..!", Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (Cropname.equals("Other") && other_crop_name.equals("")) {
                                    Toast.makeText(getActivity(), "Please Enter Other Crop  ..!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        try {

                            if (sparseBooleanArrayLand.size() > 0) {
                                // Remove duplicate entries from the crop summary, keeping order
                                // Duplicate "name (acre)" parts are removed while keeping the
                                // order, for example "A (2), A (2)" becomes "A (2)".
                                String[] strings = totallStr.split(", ");
                                LinkedHashSet<String> set = new LinkedHashSet<>(Arrays.asList(strings));
                                List<String> uniqueList = new ArrayList<>(set);
                                String noDuplicates = String.join(", ", uniqueList);
                                tvCrop.setText(noDuplicates);
                            } else {
                                // With no ticks the summary goes back to its placeholder, and
                                // submit's crop check will then fail.
                                sparseBooleanArrayLand.clear();
                                tvCrop.setText("Select Crop *");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog closes only after every ticked crop has passed its checks, or
                        // when an exception is caught.
                        dialogMultiSelect.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogMultiSelect.dismiss();
                    }

                }
            });

            // Rows are set up only when the crop list has loaded; with an empty list the dialog
            // opens with no rows.
            if (arrayListCropDetailsLand.size() > 0) {
                try {
                    rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv_list.setItemAnimator(new DefaultItemAnimator());
                    rv_list.setAdapter(recyclerViewAdapterLand);
                    recyclerViewAdapterLand.notifyDataSetChanged();
                    if (isUpdate) {
                        setCropSelected(fld_crop_id, fld_acre, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The dialog window is widened to the full screen width, with a height that fits its
            // content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogMultiSelect.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogMultiSelect.show();
            dialogMultiSelect.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the crop dialog, for cattle: a count replaces acres, and there is no irrigation
     * or search. OK joins names with counts into the summary and fills selectedCattleId and
     * selectedCattleCount.
     */
    private void openMultiSelectionDialogCattle(final TextView tvCattle) {

        try {
            recyclerViewAdapterCattle = new RecyclerViewAdapterCattle(getActivity(), arrayListCropDetailsCattle, sparseBooleanArrayCattle);
            Dialog dialogMultiSelect = new Dialog(getActivity());
            dialogMultiSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMultiSelect.setContentView(R.layout.xml_popup_spinner_multiselect);
            dialogMultiSelect.setCanceledOnTouchOutside(false);

            RecyclerView rv_list = dialogMultiSelect.findViewById(R.id.rv_crop);
            TextView tv_ok = dialogMultiSelect.findViewById(R.id.tv_ok);
            TextView tv_cancel = dialogMultiSelect.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = dialogMultiSelect.findViewById(R.id.tv_popupTitle);

            tv_popupTitle.setText("SELECT CATTLE");

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMultiSelect.dismiss();
                }
            });

            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Keys are indexes into arrayListCropDetailsCattle. A ticked row with an
                        // empty count stops OK with a toast and leaves the dialog open.
                        sparseBooleanArrayCattle = recyclerViewAdapterCattle.getSparseBooleanArrayselectedItems();
                        String totallStr = "", stringAcer;
                        for (int i = 0; i < sparseBooleanArrayCattle.size(); i++) {
                            int key = sparseBooleanArrayCattle.keyAt(i);

                            if (key < 0) {
                                sparseBooleanArrayCattle.delete(key);
                            } else {
                                String name = arrayListCropDetailsCattle.get(key).getFld_crop_name();
                                String id = arrayListCropDetailsCattle.get(key).getFld_crop_id();
                                String acerStr = arrayListCropDetailsCattle.get(key).getAcer();
                                stringAcer = acerStr != null ? acerStr.trim() : "";
                                if (stringAcer.isEmpty()) {
                                    Toast.makeText(getActivity(), "Please Enter Valid Count ..!", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // The first entry is chosen by loop index. For keys 0 and 3
                                    // with counts 2 and 5 the summary reads "A (2), B (5)" and the
                                    // counts read "2,5".
                                    if (i == 0) {
                                        totallStr = name + " (" + stringAcer + ")";
                                        selectedCattleId = id;
                                        selectedCattleCount = stringAcer;
                                    } else {
                                        totallStr = totallStr + ", " + name + " (" + stringAcer + ")";
                                        selectedCattleId = selectedCattleId + "," + id;
                                        selectedCattleCount = selectedCattleCount + "," + stringAcer;
                                    }

                                }
                            }
                        }

                        try {
                            if (sparseBooleanArrayCattle.size() > 0) {
                                tvCattle.setText(totallStr);
                            } else {
                                sparseBooleanArrayCattle.clear();
                                tvCattle.setText("Select Cattle *");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialogMultiSelect.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogMultiSelect.dismiss();
                    }
                }
            });

            if (arrayListCropDetailsCattle.size() > 0) {
                try {
                    rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv_list.setItemAnimator(new DefaultItemAnimator());
                    rv_list.setAdapter(recyclerViewAdapterCattle);
                    recyclerViewAdapterCattle.notifyDataSetChanged();
                    if (isUpdate) {
                        setCattleSelected(fld_crop_id, fld_acre);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogMultiSelect.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogMultiSelect.show();
            dialogMultiSelect.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Product picker: tapping a row toggles its tick, and OK joins product names for tvProduct and
     * ids for selectedProductId. For example, ticked products with ids 5 and 8 give "5,8".
     */
    private void openMultiSelectionDialogProduct(final TextView tvProduct) {

        try {

            recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(getActivity(), arrayListProductDetails, sparseBooleanArrayProduct);
            Dialog dialogMultiSelect = new Dialog(getActivity());
            dialogMultiSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMultiSelect.setContentView(R.layout.xml_popup_spinner_multiselect);
            dialogMultiSelect.setCanceledOnTouchOutside(false);

            RecyclerView rv_list = dialogMultiSelect.findViewById(R.id.rv_crop);
            TextView tv_ok = dialogMultiSelect.findViewById(R.id.tv_ok);
            TextView tv_cancel = dialogMultiSelect.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = dialogMultiSelect.findViewById(R.id.tv_popupTitle);

            tv_popupTitle.setText("SELECT PRODUCT (उत्पादने)");

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMultiSelect.dismiss();
                }
            });

            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String name = "";
                        sparseBooleanArrayProduct = recyclerViewAdapterProduct.getSparseBooleanArrayselectedItems();
                        String totallStr = "";
                        for (int i = 0; i < sparseBooleanArrayProduct.size(); i++) {
                            int key = sparseBooleanArrayProduct.keyAt(i);

                            if (key < 0) {
                                sparseBooleanArrayProduct.delete(key);
                            } else {
                                name = arrayListProductDetails.get(key).getFld_product_name();
                                String id = arrayListProductDetails.get(key).getFld_product_id();

                                // Because i is the loop index, the first selected product starts
                                // both strings without a leading comma.
                                if (i == 0) {
                                    totallStr = name;
                                    selectedProductId = id;
                                } else {
                                    totallStr = totallStr + ", " + name;
                                    selectedProductId = selectedProductId + "," + id;
                                }

                            }
                        }

                        try {
                            if (sparseBooleanArrayProduct.size() > 0) {
                                tvProduct.setText(totallStr);
                            } else {
                                sparseBooleanArrayProduct.clear();
                                tvProduct.setText("Select Suggested Product (उत्पादने) *");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialogMultiSelect.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogMultiSelect.dismiss();
                    }

                }
            });

            if (arrayListProductDetails.size() > 0) {
                try {
                    rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv_list.setItemAnimator(new DefaultItemAnimator());
                    rv_list.setAdapter(recyclerViewAdapterProduct);
                    recyclerViewAdapterProduct.notifyDataSetChanged();
                    if (isUpdate) {
                        setProductSelected(fld_product_id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogMultiSelect.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogMultiSelect.show();
            dialogMultiSelect.getWindow().setAttributes(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // Receives the broadcast location and submits or updates the farmer record
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {

        // Cancels the pending fallback first, so it cannot fire a second location after this one.
        // Then, only if a submit is waiting, it closes the location dialog and sends the record
        // with the broadcast coordinates.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if (callSubmitFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Missing extras default to 0.0, which makes submit or update show the
                    // location alert instead of sending.
                    double currLatitude = intent.getDoubleExtra("latitude", 0.0);
                    double currLongitude = intent.getDoubleExtra("longitude", 0.0);

                    if (isUpdate) {
                        update_farmer_details(currLatitude, currLongitude);
                    } else {
                        // In create mode the button is made unclickable until the server answers,
                        // so a second press cannot send a duplicate record.
                        btn_submit.setClickable(false);
                        submit_farmer_details(currLatitude, currLongitude);
                    }
                    // Clearing the flag makes later broadcasts do nothing until the next valid
                    // submit.
                    callSubmitFunction = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared between showDialog and the receiver, so the receiver can remove the pending fallback.
     */
    private Runnable progressRunnable;

    /**
     * Shows the location wait dialog in the dialog field, which both the receiver and the fallback
     * check. It schedules the fallback on a Handler bound to the calling thread's looper.
     */
    private void showDialog() {
        Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // If no location arrives in time, broadcast the best known location instead
        progressRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // A dialog that is still showing means the receiver has not handled a location
                    // yet. The fallback then refreshes latitude and longitude through
                    // getLocation() and passes them to utilities.broadcastLocation.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        pdCanceller = new Handler();
        // The wait before falling back is locationTryTimeout seconds, so the default of 30 gives
        // 30 s.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Lists products with checkboxes. The selection array it was given is changed in place, so the
     * fragment's sparseBooleanArrayProduct sees every toggle.
     */
    class RecyclerViewAdapterProduct extends RecyclerView.Adapter<RecyclerViewHolderProduct> {

        ArrayList<ProductDetails> arrayListproductDetails;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        private Context context;

        RecyclerViewAdapterProduct(Context context, ArrayList<ProductDetails> arrayListproductDetails, SparseBooleanArray sparseBooleanArrayselectedItems) {
            this.arrayListproductDetails = arrayListproductDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
            this.context = context;

        }

        SparseBooleanArray getSparseBooleanArrayselectedItems() {
            return sparseBooleanArrayselectedItems;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position as the view type gives every row its own type, so
            // RecyclerView never reuses one row's holder for another position.
            return position;
        }

        @NonNull
        @Override
        public RecyclerViewHolderProduct onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple_spinner_product, parent, false);
            return new RecyclerViewHolderProduct(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerViewHolderProduct holder, final int position) {


            holder.alertTextView.setText(arrayListproductDetails.get(position).getFld_product_name());

            // The checkbox is set from the array, so rebinding after a scroll keeps the tick.
            if (sparseBooleanArrayselectedItems.get(position, false)) {
                holder.alertCheckbox.setChecked(true);
            } else {
                holder.alertCheckbox.setChecked(false);
            }

            holder.rl_select_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Unticking deletes the key rather than storing false, which keeps size()
                        // equal to the number of ticked products.
                        if (sparseBooleanArrayselectedItems.get(position, false)) {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.alertCheckbox.setChecked(false);
                        } else {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListproductDetails != null ? arrayListproductDetails.size() : 0;
        }

    }

    /**
     * Crop rows, each with a checkbox, an acre field, an irrigation spinner and an other-crop
     * field. Tick state lives both in each CropDetails marker string and in the selection array
     * keyed by master index. Row edits are written straight into the CropDetails objects of the
     * list shown.
     */
    class RecyclerViewAdapterCrop extends RecyclerView.Adapter<RecyclerViewHolderCrop> {
        ArrayList<IrrigationDetails> arrayListIrrigationDetails;
        ArrayList<CropDetails> arrayListCropDetails;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        private Context context;

        RecyclerViewAdapterCrop(Context context, ArrayList<CropDetails> arrayListCropDetails, SparseBooleanArray sparseBooleanArrayselectedItems, ArrayList<IrrigationDetails> arrayListIrrigationDetails) {
            this.arrayListCropDetails = arrayListCropDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
            this.arrayListIrrigationDetails = arrayListIrrigationDetails;
            this.context = context;
        }

        public void Filterdata() {
            // Points the adapter at filteredList. Positions then refer to the filtered rows, which
            // is why tick handling maps back through arrayListCropDetailsLand.indexOf.
            arrayListCropDetails = filteredList;
            notifyDataSetChanged();
        }

        SparseBooleanArray getSparseBooleanArrayselectedItems() {
            return sparseBooleanArrayselectedItems;
        }

        /**
         * Item ids equal positions, matching the per-position view types below.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // As in the product adapter, one view type per position keeps each holder tied to one
            // position. The per-row listeners rely on this, since they capture that position.
            return position;
        }

        @NonNull
        @Override
        public RecyclerViewHolderCrop onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple_spinnerr, parent, false);
            return new RecyclerViewHolderCrop(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerViewHolderCrop holder, final int position) {
            // The marker is the crop name, with "/true" appended while the row is ticked, for
            // example "Wheat/true".
            String ischeck_name = arrayListCropDetails.get(position).getIscheck_name();
            System.out.println("Name is :" + ischeck_name);
            if (ischeck_name.contains("/true")) {
                holder.alertCheckbox.setChecked(true);
            } else {
                holder.alertCheckbox.setChecked(false);
            }

            holder.alertTextView.setText(arrayListCropDetails.get(position).getFld_crop_name());
            // The acre text is shown only for ticked rows that have an acre; otherwise the field
            // is cleared.
            if (arrayListCropDetails.get(position).getAcer() != null && ischeck_name.contains("/true")) {
                holder.etAcer.setText(arrayListCropDetails.get(position).getAcer());
            } else {
                holder.etAcer.setText("");
            }
            // A row with id "-1" that has an acre shows the other-crop field, pre-filled with the
            // saved name. The row's own other-crop name replaces that below once it has one.
            if (arrayListCropDetails.get(position).getAcer() != null && arrayListCropDetails.get(position).getFld_crop_id().equals("-1")) {
                holder.etOther.setVisibility(View.VISIBLE);
                holder.etOther.setText(fld_other_crop_name);
            }
            if (arrayListCropDetails.get(position).getOther_crop_name() != null) {
                holder.etOther.setVisibility(View.VISIBLE);
                holder.etOther.setText(arrayListCropDetails.get(position).getOther_crop_name());
            }


            // A touch on the acre field marks the edit as the user's, so the watcher below stores
            // the typed acre.
            holder.etAcer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    aBooleanEdittextChnage = true;
                    return false;
                }
            });
            holder.etAcer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The acre is stored only for ticked rows, and only when the row already has
                    // an acre or a touch has been seen. Setting text while binding an unticked row
                    // without an acre stores nothing.
                    if (arrayListCropDetails.get(position).getAcer() != null) {
                        aBooleanEdittextChnage = true;
                    }
                    if (aBooleanEdittextChnage) {
                        CropDetails cropDetails = arrayListCropDetails.get(position);
                        if (cropDetails.getIscheck_name().contains("/true")) {
                            CheckAcre = "Yes";
                            // The typed acre goes into the CropDetails object, and a copy of the
                            // visible list is appended to arrayListCropFinal for filter() to
                            // restore later.
                            cropDetails.setAcer(holder.etAcer.getText().toString());
                            arrayListCropDetails.set(position, cropDetails);
                            arrayListCropFinal.addAll(arrayListCropDetails);
                            if (Checkboxstatus.equals("Yes") && CheckAcre.equals("Yes") && CheckSpinnerSelection.equals("Yes")) {
                                imgRefresh.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }
            });

            // Returning false lets the checkbox handle the touch normally. The marker only tells
            // onCheckedChanged that a user touch happened, and it stays set until filter() clears
            // it.
            holder.alertCheckbox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            aBooleanEdittextCheckbox = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            aBooleanEdittextCheckbox = true;
                            break;
                    }
                    return false;
                }
            });
            holder.alertCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (aBooleanEdittextCheckbox) {
                        if (buttonView.isChecked()) {
                            Checkboxstatus = "Yes";
                            if (Checkboxstatus.equals("Yes") && CheckAcre.equals("Yes") && CheckSpinnerSelection.equals("Yes")) {
                                imgRefresh.setVisibility(View.VISIBLE);
                            }
                            // indexOf maps the visible row back to its master index, since
                            // filteredList holds the same objects. That index is the key the OK
                            // handler and submit use.
                            sparseBooleanArrayselectedItems.put(arrayListCropDetailsLand.indexOf(arrayListCropDetails.get(position)), true);
                            holder.alertCheckbox.setChecked(true);
                            CropDetails data = arrayListCropDetails.get(position);
                            // On the first tick the marker gains "/true", and the row takes the
                            // irrigation id now shown in its spinner, which is "0" while the
                            // placeholder is shown.
                            if (!data.getIscheck_name().contains("/true")) {
                                data.setIscheck_name(arrayListCropDetails.get(position).getFld_crop_name() + "/true");
                                data.setFld_irrigation_id(((IrrigationDetails) holder.spinnerIrrigationType.getSelectedItem()).getFld_id());
                                arrayListCropDetails.set(position, data);
                                arrayListCropFinal.addAll(arrayListCropDetails);
                            }
                            // Only a crop named "Other" shows its free-text field.
                            if (arrayListCropDetails.get(position).getFld_crop_name() != null && !arrayListCropDetails.get(position).getFld_crop_name().isEmpty() && arrayListCropDetails.get(position).getFld_crop_name().equals("Other")) {
                                holder.etOther.setVisibility(View.VISIBLE);
                            } else {
                                holder.etOther.setVisibility(View.GONE);
                            }
                        } else {
                            // Unticking removes the master key and resets the marker to the plain
                            // name. An "Other" row also has its field cleared, and the watcher
                            // below then stores the other-crop name as empty.
                            sparseBooleanArrayselectedItems.delete(arrayListCropDetailsLand.indexOf(arrayListCropDetails.get(position)));
                            holder.alertCheckbox.setChecked(false);

                            CropDetails data = arrayListCropDetails.get(position);
                            data.setIscheck_name(arrayListCropDetails.get(position).getFld_crop_name());
                            arrayListCropDetails.set(position, data);
                            arrayListCropFinal.addAll(arrayListCropDetails);

                            if (arrayListCropDetails.get(position).getFld_crop_name() != null && !arrayListCropDetails.get(position).getFld_crop_name().isEmpty() && arrayListCropDetails.get(position).getFld_crop_name().equals("Other")) {
                                holder.etOther.setText("");
                                holder.etOther.setVisibility(View.GONE);

                            }
                        }
                    }
                }
            });
            holder.etOther.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing clears the saved name taken from the arguments and stores the trimmed
                    // text on the row.
                    fld_other_crop_name = "";
                    arrayListCropDetails.get(position).setOther_crop_name(holder.etOther.getText().toString().trim());
                }
            });

            // All rows share one irrigation adapter. The stored id selects its position, or
            // position 0 when the id is unknown.
            holder.spinnerIrrigationType.setAdapter(arrayAdapterIrrigationDetails);
            String irrigationType = arrayListCropDetails.get(position).getFld_irrigation_id();
            if (irrigationType != null) {
                int selectedPos = getIrrigationSelectionPosition(irrigationType);
                holder.spinnerIrrigationType.setSelection(selectedPos);
            }
            holder.spinnerIrrigationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int spinnerPosition, long id) {
                    // The position check guards against the list having been swapped for a shorter
                    // filtered list since this row was bound.
                    if (position < arrayListCropDetails.size()) {
                        IrrigationDetails model_spinner_irrigation = (IrrigationDetails) holder.spinnerIrrigationType.getSelectedItem();
                        // Choosing the placeholder "0" changes nothing, so a row keeps its last
                        // real irrigation id.
                        if (!model_spinner_irrigation.getFld_id().equals("0")) {
                            CheckSpinnerSelection = "Yes";
                            if (Checkboxstatus.equals("Yes") && CheckAcre.equals("Yes") && CheckSpinnerSelection.equals("Yes")) {
                                imgRefresh.setVisibility(View.VISIBLE);
                            }
                            IrrigationId = model_spinner_irrigation.getFld_id();
                            CropDetails data = arrayListCropDetails.get(position);
                            data.setFld_irrigation_id(model_spinner_irrigation.getFld_id());
                            arrayListCropDetails.set(position, data);
                            arrayListCropFinal.addAll(arrayListCropDetails);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListCropDetails != null ? arrayListCropDetails.size() : 0;
        }
    }

    /**
     * Cattle rows with a checkbox and a count typed into the acre field. Keys are positions in the
     * list passed in, which this adapter never swaps for a filtered one.
     */
    class RecyclerViewAdapterCattle extends RecyclerView.Adapter<RecyclerViewHolderCattle> {

        ArrayList<CropDetails> arrayListCropDetails;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        private Context context;

        RecyclerViewAdapterCattle(Context context, ArrayList<CropDetails> arrayListCropDetails, SparseBooleanArray sparseBooleanArrayselectedItems) {
            this.arrayListCropDetails = arrayListCropDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
            this.context = context;
        }

        SparseBooleanArray getSparseBooleanArrayselectedItems() {
            return sparseBooleanArrayselectedItems;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public RecyclerViewHolderCattle onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple_spinner, parent, false);
            return new RecyclerViewHolderCattle(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerViewHolderCattle holder, final int position) {

            holder.alertTextView.setText(arrayListCropDetails.get(position).getFld_crop_name());
            holder.alertCheckbox.setChecked(false);
            if (arrayListCropDetails.get(position).getAcer() != null) {
                holder.etAcer.setText(arrayListCropDetails.get(position).getAcer());
            }

            if (sparseBooleanArrayselectedItems.get(position, false)) {
                holder.alertCheckbox.setChecked(true);
            } else {
                holder.alertCheckbox.setChecked(false);
            }

            holder.etAcer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every text change, including the one made while binding, writes the count
                    // into the row's CropDetails.
                    arrayListCropDetails.get(position).setAcer(holder.etAcer.getText().toString());
                }
            });

            holder.alertCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Toggling mirrors the product adapter: unticking deletes the key and
                        // ticking puts true.
                        if (sparseBooleanArrayselectedItems.get(position, false)) {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.etOther.setVisibility(View.VISIBLE);
                            holder.alertCheckbox.setChecked(false);
                        } else {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                            holder.etOther.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListCropDetails != null ? arrayListCropDetails.size() : 0;
        }
    }

    /**
     * Product rows use a layout that also has an acre field and an irrigation row. Both are
     * hidden, so only the name and the checkbox show.
     */
    class RecyclerViewHolderProduct extends RecyclerView.ViewHolder {
        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;

        RecyclerViewHolderProduct(View itemView) {
            super(itemView);
            alertTextView = itemView.findViewById(R.id.alertTextView);
            alertCheckbox = itemView.findViewById(R.id.alertCheckbox);
            rl_select_row = itemView.findViewById(R.id.rl_select_row);

            EditText etAcer = itemView.findViewById(R.id.etAcer);
            TableRow trIrrigationType = itemView.findViewById(R.id.trIrrigationType);
            trIrrigationType.setVisibility(View.GONE);
            etAcer.setVisibility(View.GONE);
        }
    }

    /**
     * Crop rows show the acre field, hinted "Acre", and the irrigation row.
     */
    class RecyclerViewHolderCrop extends RecyclerView.ViewHolder {

        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;
        EditText etAcer, etOther;
        Spinner spinnerIrrigationType;

        RecyclerViewHolderCrop(View itemView) {
            super(itemView);
            alertTextView = itemView.findViewById(R.id.alertTextView);
            alertCheckbox = itemView.findViewById(R.id.alertCheckbox);
            rl_select_row = itemView.findViewById(R.id.rl_select_row);
            etAcer = itemView.findViewById(R.id.etAcer);
            etOther = itemView.findViewById(R.id.etOther);
            spinnerIrrigationType = itemView.findViewById(R.id.spinnerIrrigationType);
            TableRow trIrrigationType = itemView.findViewById(R.id.trIrrigationType);
            trIrrigationType.setVisibility(View.VISIBLE);
            etAcer.setVisibility(View.VISIBLE);
            etAcer.setHint("Acre");
        }
    }

    /**
     * Cattle rows show the same field hinted "Count" and hide the irrigation row.
     */
    class RecyclerViewHolderCattle extends RecyclerView.ViewHolder {

        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;
        EditText etAcer;
        EditText etOther;

        RecyclerViewHolderCattle(View itemView) {
            super(itemView);
            alertTextView = itemView.findViewById(R.id.alertTextView);
            alertCheckbox = itemView.findViewById(R.id.alertCheckbox);
            rl_select_row = itemView.findViewById(R.id.rl_select_row);
            etAcer = itemView.findViewById(R.id.etAcer);
            etOther = itemView.findViewById(R.id.etOther);
            TableRow trIrrigationType = itemView.findViewById(R.id.trIrrigationType);
            trIrrigationType.setVisibility(View.GONE);
            etAcer.setVisibility(View.VISIBLE);
            etAcer.setHint("Count");

        }
    }

    /**
     * Ticks every product whose id is in the comma-separated list, for example "5,8", then
     * rebuilds tvProduct and selectedProductId from the adapter's array.
     * recyclerViewAdapterProduct must already exist; if it does not, the ticks stay but the catch
     * skips the rebuild.
     */
    public void setProductSelected(String product_id) {
        if (product_id != null) {
            String[] tempId = product_id.split(",");
            for (int i = 0; i < tempId.length; i++) {
                for (int j = 0; j < arrayListProductDetails.size(); j++) {
                    // An id that matches no product is ignored.
                    if (arrayListProductDetails.get(j).getFld_product_id().equals(tempId[i])) {
                        sparseBooleanArrayProduct.put(j, true);
                    }
                }
            }

            try {
                String name = "";
                sparseBooleanArrayProduct = recyclerViewAdapterProduct.getSparseBooleanArrayselectedItems();
                String totallStr = "";
                for (int i = 0; i < sparseBooleanArrayProduct.size(); i++) {
                    int key = sparseBooleanArrayProduct.keyAt(i);

                    if (key < 0) {
                        sparseBooleanArrayProduct.delete(key);
                    } else {
                        name = arrayListProductDetails.get(key).getFld_product_name();
                        String id = arrayListProductDetails.get(key).getFld_product_id();

                        // i is the position in the array, so the first key starts both strings
                        // without a comma.
                        if (i == 0) {
                            totallStr = name;
                            selectedProductId = id;
                        } else {
                            totallStr = totallStr + ", " + name;
                            selectedProductId = selectedProductId + "," + id;
                        }

                    }
                }

                try {
                    if (sparseBooleanArrayProduct.size() > 0) {
                        tvProduct.setText(totallStr);
                    } else {
                        sparseBooleanArrayProduct.clear();
                        tvProduct.setText("Select Suggested Product (उत्पादने) *");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ticks saved crops and copies their acres and irrigation ids, then rebuilds tvCrop and the
     * three id strings. Saved values are split on ", " and paired by index, so "11, 14" with acres
     * "2, 1.5" puts 2 on crop 11 and 1.5 on crop 14. A shorter acre or irrigation list throws, and
     * the catch stops the rest.
     */
    public void setCropSelected(String cropId, String acre, String irrigationId) {
        if (cropId != null) {
            try {

                String[] tempId = cropId.split(", ");
                String[] tempAcre = acre.split(", ");
                String[] tempIrrigation = irrigationId.split(", ");
                for (int i = 0; i < tempId.length; i++) {
                    for (int j = 0; j < arrayListCropDetailsLand.size(); j++) {
                        if (arrayListCropDetailsLand.get(j).getFld_crop_id().equals(tempId[i])) {
                            sparseBooleanArrayLand.put(j, true);
                            arrayListCropDetailsLand.get(j).setAcer(tempAcre[i]);
                            arrayListCropDetailsLand.get(j).setFld_irrigation_id(tempIrrigation[i]);
                        }
                    }
                }

                try {
                    // recyclerViewAdapterLand must wrap sparseBooleanArrayLand for this to see the
                    // ticks just made; both callers build the adapter that way first.
                    sparseBooleanArrayLand = recyclerViewAdapterLand.getSparseBooleanArrayselectedItems();
                    String totallStr = "";

                    for (int i = 0; i < sparseBooleanArrayLand.size(); i++) {
                        int key = sparseBooleanArrayLand.keyAt(i);
                        if (key < 0) {
                            sparseBooleanArrayLand.delete(key);
                        } else {
                            String name = arrayListCropDetailsLand.get(key).getFld_crop_name();
                            String id = arrayListCropDetailsLand.get(key).getFld_crop_id();
                            String acerStr = arrayListCropDetailsLand.get(key).getAcer();
                            String irrigation_id = arrayListCropDetailsLand.get(key).getFld_irrigation_id();
                            acerStr = acerStr != null ? acerStr.trim() : "";
                            // A ticked crop with an empty acre stops the rebuild with a toast,
                            // leaving the summary text unchanged.
                            if (acerStr.isEmpty()) {
                                Toast.makeText(getActivity(), "Please Enter Valid Acre Count ..!", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (i == 0) {
                                    totallStr = name + " (" + acerStr + ")";
                                    selectedCropId = id;
                                    selectedAcers = acerStr;
                                    selectedIrrigationId = irrigation_id;
                                } else {
                                    totallStr = totallStr + ", " + name + " (" + acerStr + ")";
                                    selectedCropId = selectedCropId + "," + id;
                                    selectedAcers = selectedAcers + "," + acerStr;
                                    selectedIrrigationId = selectedIrrigationId + "," + irrigation_id;
                                }
                            }
                        }
                    }
                    try {
                        if (sparseBooleanArrayLand.size() > 0) {
                            tvCrop.setText(totallStr);
                        } else {
                            sparseBooleanArrayLand.clear();
                            tvCrop.setText("Select Crop *");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as setCropSelected, for cattle: ids are paired with counts after splitting both on ",
     * ".
     */
    public void setCattleSelected(String cattleId, String count) {
        if (cattleId != null) {
            try {

                String[] tempId = cattleId.split(", ");
                String[] tempCattle = count.split(", ");
                for (int i = 0; i < tempId.length; i++) {
                    for (int j = 0; j < arrayListCropDetailsCattle.size(); j++) {
                        if (arrayListCropDetailsCattle.get(j).getFld_crop_id().equals(tempId[i])) {
                            sparseBooleanArrayCattle.put(j, true);
                            arrayListCropDetailsCattle.get(j).setAcer(tempCattle[i]);
                        }
                    }
                }

                try {
                    sparseBooleanArrayCattle = recyclerViewAdapterCattle.getSparseBooleanArrayselectedItems();
                    String totallStr = "";

                    for (int i = 0; i < sparseBooleanArrayCattle.size(); i++) {
                        int key = sparseBooleanArrayCattle.keyAt(i);
                        if (key < 0) {
                            sparseBooleanArrayCattle.delete(key);
                        } else {
                            String name = arrayListCropDetailsCattle.get(key).getFld_crop_name();
                            String id = arrayListCropDetailsCattle.get(key).getFld_crop_id();
                            String acerStr = arrayListCropDetailsCattle.get(key).getAcer();
                            acerStr = acerStr != null ? acerStr.trim() : "";
                            if (acerStr.isEmpty()) {
                                Toast.makeText(getActivity(), "Please Enter Valid Count ..!", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (i == 0) {
                                    totallStr = name + " (" + acerStr + ")";
                                    selectedCattleId = id;
                                    selectedCattleCount = acerStr;
                                } else {
                                    totallStr = totallStr + ", " + name + " (" + acerStr + ")";
                                    selectedCattleId = selectedCattleId + "," + id;
                                    selectedCattleCount = selectedCattleCount + "," + acerStr;
                                }
                            }
                        }
                    }
                    try {
                        if (sparseBooleanArrayCattle.size() > 0) {
                            tvCattle.setText(totallStr);
                        } else {
                            sparseBooleanArrayCattle.clear();
                            tvCattle.setText("Select Cattle Details *");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects the first category whose id matches, as long as the adapter holds that many items.
     * setSelection(i, false) jumps without animation, and no match leaves the current selection.
     */
    public void setSpecialCategorySelected(String str_spicial_personcate) {

        for (int i = 0; i < categoryArrayList.size(); i++) {
            if (str_spicial_personcate.equals(categoryArrayList.get(i).getFld_category_id())
                    && spinnerSpecialPersonCategory.getAdapter().getCount() > i) {
                spinnerSpecialPersonCategory.setSelection(i, false);
                break;
            }

        }

    }

    /**
     * Selecting a state fires the state listener, which requests that state's districts.
     */
    public void setStateSelected(String state) {
        for (int j = 0; j < spinner_state_name.getAdapter().getCount(); j++) {
            if (((Model_Spinner_State) spinner_state_name.getAdapter().getItem(j)).getState_id().equals(state)) {
                selectedStatePosition = j;
                break;
            }
        }
        spinner_state_name.setSelection(selectedStatePosition, false);
    }

    /**
     * Selecting the district fires the district listener, which fills the talukas and, in update
     * mode, selects the saved taluka.
     */
    public void setDistrictSelected(String str_district) {
        for (int i = 0; i < districtList.size(); i++) {
            if (str_district.equals(districtList.get(i).getDistrict_id())
                    && spinner_dist_name.getAdapter().getCount() > i) {
                spinner_dist_name.setSelection(i, false);
                break;
            }
        }
    }


    /**
     * Resetting to 0 first means an id not found in this district selects the placeholder, which
     * validation then rejects.
     */
    public void setTalukaSelected(String taluka) {
        selectedTalukaPosition = 0;
        for (int j = 0; j < spinner_taluka_name.getAdapter().getCount(); j++) {
            if (((Model_Spinner_Taluka) spinner_taluka_name.getAdapter().getItem(j)).getTaluka_id().equals(taluka)) {
                selectedTalukaPosition = j;
                break;
            }
        }
        spinner_taluka_name.setSelection(selectedTalukaPosition, false);
    }

    /**
     * Linear search of the shared irrigation adapter. With items "0", "1" and "2", an id of "2"
     * gives 2, and an unknown id gives 0, the placeholder.
     */
    public int getIrrigationSelectionPosition(String irrigationId) {
        int pos = 0;
        for (int i = 0; i < arrayAdapterIrrigationDetails.getCount(); i++) {
            if (arrayAdapterIrrigationDetails.getItem(i).getFld_id().equals(irrigationId)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * The database write runs on the app executor, off the main thread.
     */
    private void saveLocation(Location location) {
        Runnable runnable = () -> CommonUtil.saveLocationInDb(getContext(), location);
        App.getExecutorService().execute(runnable);
    }

    /**
     * Callbacks from MyLocationHelper; only onUpdateLoc acts, and only while submitForm is true.
     */
    private final MyLocationHelper.LocationUpdateListener locationUpdateListener = new MyLocationHelper.LocationUpdateListener() {
        @Override
        public void onStartLoc() {
            Log.i("onStartLoc", "onStartLoc: ");
        }

        @Override
        public void onUpdateLoc(Location loc) {
            // The flag is cleared before sending, so a burst of updates produces one request. The
            // fix is saved to the database, then the record is sent as a new record or as an
            // update.
            if (submitForm) {
                submitForm = false;
                saveLocation(loc);
                if (isUpdate) {
                    update_farmer_details(loc.getLatitude(), loc.getLongitude());
                } else {
                    submit_farmer_details(loc.getLatitude(), loc.getLongitude());
                }
            }
        }

        @Override
        public void onCompleteLoc() {
            Log.i("onCompleteLoc", "onCompleteLoc: ");
        }

        @Override
        public void onFailure(Exception e) {
            // Location failures are passed to CommonUtil.handleOnLocationFailure together with the
            // activity.
            CommonUtil.handleOnLocationFailure(getActivity(), e);
        }
    };

    /**
     * The ClassGlobal hooks run before the superclass calls, on both resume and pause.
     */
    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
