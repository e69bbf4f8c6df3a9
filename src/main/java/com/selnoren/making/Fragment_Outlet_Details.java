/*
 * Collects a shop or distributor record (names, phones, email, GST and licence numbers, address,
 * remark, and a state, district and taluka choice), validates it on submit, waits for a location
 * fix and posts the record with coordinates as a new or edited outlet. The three spinners cascade:
 * a state choice fetches districts with nested talukas, and a district choice copies its talukas
 * into the taluka list, so the lists, adapters and str_ ids are state shared by the listeners and
 * the Volley callbacks. A valid submit registers localBroadcastReceiver, shows a progress dialog
 * with a timed fallback and asks the location helper for an update; the receiver turns the
 * delivered coordinates into a post. In edit mode the saved record arrives as arguments, and the
 * saved state, district and taluka are reselected one after another as each list finishes loading.
 * All requests go through one lazily created Volley queue that onDestroy stops.
 */
package com.selnoren.making;

import android.app.AlertDialog;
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.Model_Spinner_District;
import com.selnoren.model.Model_Spinner_State;
import com.selnoren.model.Model_Spinner_Taluka;
import com.selnoren.utils.App;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.CommonUtil;
import com.selnoren.utils.GPSTracker;
import com.selnoren.utils.GetLocationUsingGoogleApi;
import com.selnoren.utils.MyLocationHelper;
import com.selnoren.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Outlet_Details extends Fragment {
    View rootview;
    ClassConnectionDetector cd;
    EditText et_outlet_name, etGstNo,et_contact_person, et_pesticides_licence, et_mobile_no, et_mobile_no2, et_email, et_address,et_remark;
    /**
     * Gate for onUpdateLoc: only while this is true does a location update lead to a post, and the
     * listener clears it before posting so a single update posts once.
     */
    boolean submitForm = false;
    LinearLayout ll_back, ll_logo, ll_menu;
    Spinner spinner_dist_name, spinner_taluka_name,spinner_state_name;
    ProgressDialog dialog;
    FrameLayout xml_outlet_details;
    TelephonyManager telephonyManager;
    private ArrayAdapter<Model_Spinner_District> arrayadapter_district;
    private ArrayAdapter<Model_Spinner_Taluka> arrayadapter_taluka;
    private ArrayAdapter<Model_Spinner_State> arrayadapter_state;
    /**
     * The lists backing the three adapters. Once filled, index 0 of each holds a placeholder with
     * id "0", which the submit validation treats as "nothing chosen".
     */
    private ArrayList<Model_Spinner_District> districtList = new ArrayList<Model_Spinner_District>();
    private ArrayList<Model_Spinner_Taluka> talukaList = new ArrayList<>();
    private ArrayList<Model_Spinner_State> stateList = new ArrayList<Model_Spinner_State>();

    /**
     * user_id stays "0" unless the preferences say the user is logged in. The str_ values are the
     * trimmed inputs captured on submit. str_state, str_district and str_taluka are the ids that
     * get posted, rewritten by the spinner listeners on every selection. type stays "" when no
     * arguments are passed.
     */
    String user_id = "0", user_name, is_update = "", str_outlet_name, str_contact_person,str_gst_no, str_mobile_no, str_mobile_no2, str_pesticides_licence, str_email = "", str_address, str_district = "", str_taluka = "",str_remark,str_state="", type = "";
    /**
     * The saved record passed as arguments. These are read only in edit mode, for prefilling the
     * form and reselecting the spinners, and fld_outlet_id names the record sent to
     * update_pin_location.
     */
    String fld_outlet_id, fld_outlet_name, fld_outlet_person, fld_outletper_mobile, fld_outlet_mobile, fld_outletper_email, fld_pesticides_licence,fld_gst_no, fld_outlet_address, fld_outlet_district, fld_outlet_taluka, fld_outlet_city, fld_remark, fld_latitude, fld_longitude, fld_outlet_state,fld_dist_name, fld_name;
    String imei = "";
    Button btn_submit;
    int flag = 0;
    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Set after a valid submit has requested location; the receiver acts on a broadcast only while
     * this is true, then clears it, so each submit produces at most one post from that path.
     */
    private boolean callSubmitFunction = false;
    private MyLocationHelper locationHelper;
    Utilities utilities;

    // GPS Location Start Here....
    private Handler pdCanceller;
    /**
     * The fallback delay in showDialog is this value in seconds. With the default of 30 that is
     * 30 s.
     */
    int locationTryTimeout;
    /**
     * Kept so the receiver can cancel the pending fallback with removeCallbacks once a real
     * location broadcast arrives.
     */
    private Runnable progressRunnable;
    /**
     * Shared by every request in this fragment, created on first use and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    // GPS Location End Here....


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootview = inflater.inflate(R.layout.xml_outlet_details, container, false);
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);

        ll_logo = getActivity().findViewById(R.id.ll_logo);
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);
        cd = new ClassConnectionDetector(getActivity());
        Bundle bundle = this.getArguments();
        // The "adasca" preferences are read again in getLocation and in both posters, and written
        // on a successful post, so key names must stay in step across those places.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        String is_login = sharedPreferences.getString("is_login", "");
        // Read once per view creation, so a changed timeout applies only the next time this view
        // is built.
        locationTryTimeout = sharedPreferences.getInt("locationTryTimeout", 30);
        utilities = new Utilities(getActivity());
        // Any value other than "yes" leaves user_id at "0" and user_name unset, and requests are
        // still sent with that id.
        if (is_login.equals("yes")) {
            user_id = sharedPreferences.getString("user_id", "");
            user_name = sharedPreferences.getString("user_name", "");
        }

        // locationHelper must exist before the submit click handler calls requestLocationUpdate,
        // and getLocation primes latitude, longitude and the shared Google API helper early.
        locationHelp();
        getLocation();
        xml_outlet_details=rootview.findViewById(R.id.xml_outlet_details);
        et_outlet_name = rootview.findViewById(R.id.et_outlet_name);
        et_contact_person = rootview.findViewById(R.id.et_contact_person);
        et_pesticides_licence = rootview.findViewById(R.id.et_pesticides_licence);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_email = rootview.findViewById(R.id.et_email);
        etGstNo = rootview.findViewById(R.id.etGstNo);
        et_address = rootview.findViewById(R.id.et_address);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        et_remark = rootview.findViewById(R.id.et_remark);

        telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // Adapters wrap the shared lists directly, so changes to a list appear after
        // notifyDataSetChanged or a fresh setAdapter.
        arrayadapter_district = new ArrayAdapter<Model_Spinner_District>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayadapter_state = new ArrayAdapter<Model_Spinner_State>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
        // The placeholder district carries its own one-item taluka list, so selecting it makes the
        // district listener fill the taluka spinner with just "Select Taluka *".
        ArrayList<Model_Spinner_Taluka> arrayList = new ArrayList<Model_Spinner_Taluka>();
        arrayList.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
        districtList.clear();
        districtList.add(new Model_Spinner_District("0", "Select District *", arrayList));
        stateList.clear();
        stateList.add(new Model_Spinner_State("0", "Select State *"));
        arrayadapter_taluka = new ArrayAdapter<Model_Spinner_Taluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);

        // Attaching an adapter makes the spinner select item 0, which fires that spinner's
        // listener once it is set below.
        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);

        // The fields now point at new adapters over the same lists, and later code attaches these
        // with setAdapter, so from then on the spinners use these instead of the ones attached
        // just above.
        arrayadapter_district = new ArrayAdapter<Model_Spinner_District>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<Model_Spinner_Taluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_state = new ArrayAdapter<Model_Spinner_State>(getActivity(), R.layout.spinner_dropdown, stateList);


        // str_state, str_district and str_taluka are seeded with the saved ids, but any later
        // spinner selection overwrites them.
        if (bundle != null) {
            fld_outlet_id = this.getArguments().getString("fld_outlet_id");
            fld_outlet_name = this.getArguments().getString("fld_outlet_name");
            fld_outlet_person = this.getArguments().getString("fld_outlet_person");
            fld_outletper_mobile = this.getArguments().getString("fld_outletper_mobile");
            fld_outlet_mobile = this.getArguments().getString("fld_outlet_mobile");
            fld_outletper_email = this.getArguments().getString("fld_outletper_email");
            fld_gst_no = this.getArguments().getString("fld_gst_no");
            fld_pesticides_licence = this.getArguments().getString("fld_pesticides_licence");
            fld_outlet_address = this.getArguments().getString("fld_outlet_address");
            fld_outlet_state = this.getArguments().getString("fld_outlet_state");
            str_state = this.getArguments().getString("fld_outlet_state");
            fld_outlet_district = this.getArguments().getString("fld_outlet_district");
            str_district = this.getArguments().getString("fld_outlet_district");
            fld_outlet_taluka = this.getArguments().getString("fld_outlet_taluka");
            str_taluka = this.getArguments().getString("fld_outlet_taluka");
            fld_outlet_city = this.getArguments().getString("fld_outlet_city");
            fld_remark = this.getArguments().getString("fld_remark");
            fld_latitude = this.getArguments().getString("fld_latitude");
            fld_longitude = this.getArguments().getString("fld_longitude");
            fld_dist_name = this.getArguments().getString("fld_dist_name");
            fld_name = this.getArguments().getString("fld_name");
            is_update = this.getArguments().getString("is_update");
        }

        // Without arguments type keeps its "" default, which picks the shop hint and the "Shope"
        // wording below.
        if (bundle != null) {
            type = bundle.getString("type");
        }
        if(type.equals("Distributor")){
            et_outlet_name.setHint("Distributor Name *");
        } else {
            et_outlet_name.setHint("Shop Name *");
        }
        btn_submit = rootview.findViewById(R.id.btn_submit);
        // Validates the form, then starts the location wait; the post itself happens later in the
        // receiver, not in this handler.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed copies go into fields because the posters' getParams reads them when
                // Volley builds the request body.
                str_outlet_name = et_outlet_name.getText().toString().trim();
                str_contact_person = et_contact_person.getText().toString().trim();
                str_gst_no=etGstNo.getText().toString().trim();
                str_mobile_no = et_mobile_no.getText().toString().trim();
                str_mobile_no2 = et_mobile_no2.getText().toString().trim();
                str_email = et_email.getText().toString().trim();
                str_pesticides_licence = et_pesticides_licence.getText().toString().trim();
                str_address = et_address.getText().toString().trim();
                str_remark = et_remark.getText().toString().trim();


                // Each id falls back to "0" when its spinner has no selected item, so an empty
                // spinner fails validation like a placeholder.
                Model_Spinner_State model_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                String state_id = "0";
                if (model_state != null) {
                    state_id = model_state.getState_id();
                }

                Model_Spinner_District model = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                String dist_id = "0";
                if (model != null) {
                    dist_id = model.getDistrict_id();
                }
                Model_Spinner_Taluka model_sp = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
                String taluka_id = "0";
                if (model_sp != null) {
                    taluka_id= model_sp.getTaluka_id();

                }
                // Used only to word the empty-name toast; the server receives type, not this
                // value.
                String entityName = "Shope";
                if(type.equals("Distributor")){
                    entityName = "Distributor";
                }
                // Checks run in order and stop at the first failure, which focuses the field when
                // there is one and shows a toast; nothing is sent until every check passes.
                if (str_outlet_name.length() == 0) {
                    et_outlet_name.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter " + entityName + " Name", Toast.LENGTH_LONG).show();
                }else if (str_contact_person.length() == 0) {
                    et_contact_person.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Owner Name", Toast.LENGTH_SHORT).show();
                }
                else if (str_mobile_no.length() < 10) {
                    et_mobile_no.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
                } else if (str_mobile_no2.length() > 0 && str_mobile_no2.length() < 10) {
                    et_mobile_no2.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_SHORT).show();
                } else if (str_email.length() > 0 && !str_email.matches(regEx)) {
                    et_email.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_SHORT).show();
                } else if (str_address.length() == 0) {
                    et_address.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
                }
                else if (state_id != null && state_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
                } else if (dist_id != null && dist_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
                } else if (taluka_id != null && taluka_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
                }
                else {
                    if (cd.isConnectingToInternet()) {
                        // A registration failure is only logged and the flow continues, in which
                        // case no broadcast reaches this fragment and the post waits for other
                        // paths.
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), Context.RECEIVER_NOT_EXPORTED);
                            } else {
                                getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog and its fallback timer start before the request, so the
                        // timeout covers the whole wait for a fix.
                        showDialog();
                        // These counters and flag are static on GetLocationUsingGoogleApi, so they
                        // are shared across the app and reset for each new submit.
                        GetLocationUsingGoogleApi.locationCallCount = 0;
                        GetLocationUsingGoogleApi.locationRequestCount = 0;
                        GetLocationUsingGoogleApi.checkLocationForCount = true;
                        locationHelper.requestLocationUpdate();
                        // Setting the flag right after the request is safe: a receiver registered
                        // without a handler runs on the main thread, so no broadcast can be
                        // handled before this click handler returns.
                        callSubmitFunction = true;

                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Edit mode prefills the text fields from the arguments; the spinners are reselected later
        // as their lists load.
        if (is_update.equals("yes")) {
            et_outlet_name.setText(fld_outlet_name);
            et_contact_person.setText(fld_outlet_person);
            et_pesticides_licence.setText(fld_pesticides_licence);
            etGstNo.setText(fld_gst_no);
            et_mobile_no.setText(fld_outletper_mobile);
            et_mobile_no2.setText(fld_outlet_mobile);
            et_email.setText(fld_outletper_email);
            et_address.setText(fld_outlet_address);
            et_remark.setText(fld_remark);


            // In edit mode this is the only place states are fetched, and it runs without a
            // connectivity check; a saved state of null or "0" leaves the spinner with just its
            // placeholder.
            if(fld_outlet_state!=null && !fld_outlet_state.equals("0")){
                getState();
            }
        }

        // Each district selection rebuilds the taluka list from the district's nested list, whose
        // first entry is always the "0" placeholder.
        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // getSelectedItem is assumed non-null here, which holds whenever the adapter has
                // items, since the district list always keeps its placeholder.
                Model_Spinner_District district = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                str_district = district.getDistrict_id();

                // Rebuilding in place keeps the same list instance that arrayadapter_taluka wraps.
                talukaList.clear();
                talukaList.addAll(district.getTalukaList());
                arrayadapter_taluka.notifyDataSetChanged();
                // setAdapter resets the taluka selection to item 0, which fires the taluka
                // listener and sets str_taluka to the placeholder id until a real taluka is
                // chosen.
                spinner_taluka_name.setAdapter(arrayadapter_taluka);

                // In edit mode this selects the saved taluka by id. For example, with talukaList
                // ids ["0","31","32"] and fld_outlet_taluka "32", position 2 is selected; if no id
                // matches, the placeholder stays selected. Passing false selects without
                // animating.
                if (is_update.equals("yes")) {

                    for (int pos = 0; pos < talukaList.size(); pos++) {
                        String taluka_id = talukaList.get(pos).getTaluka_id();

                        if (fld_outlet_taluka.equals(taluka_id)) {

                            if (spinner_taluka_name.getAdapter().getCount() > pos) {
                                spinner_taluka_name.setSelection(pos, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Keeps str_taluka in step with the selection and moves focus to the remark field.
        spinner_taluka_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                Model_Spinner_Taluka taluka = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
                str_taluka = taluka.getTaluka_id();
                et_remark.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        // First step of the cascade. A real state id fetches its districts; in edit mode the
        // selection made in getState leads here, then on to ParseJSON_District_taluka.
        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                Model_Spinner_State state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                if (state != null) {
                    str_state = state.getState_id();
                    // Selecting the "0" placeholder fetches nothing, and the district list keeps
                    // whatever it last held.
                    if (state.getState_id() != null && !state.getState_id().equals("0")) {
                        get_district_taluka(str_state);
                    }
                }else{

                    // With no selected state, districts fall back to the single placeholder, whose
                    // taluka list holds only "Select Taluka *".
                    districtList.clear();
                    talukaList.clear();

                    ArrayList<Model_Spinner_Taluka> arrayList = new ArrayList<Model_Spinner_Taluka>();
                    arrayList.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                    districtList.clear();
                    districtList.add(new Model_Spinner_District("0", "Select District *", arrayList));
                    spinner_dist_name.setAdapter(arrayadapter_district);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        // Outside edit mode the states are loaded here, and only when online; without a connection
        // the spinner keeps just its placeholder until the view is rebuilt.
        if (is_update.equals("yes")) {
        } else {
            if (cd.isConnectingToInternet()) {
                getState();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
        return rootview;
    }

    @Override
    public void onDestroy() {
        // Unregistering here covers a submit that never reached an error path; stopping the queue
        // halts its dispatchers so no more queued requests are sent for this fragment.
        super.onDestroy();
        unregisterReceiver();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Called from onDestroy and from both error listeners. Unregistering a receiver that is not
     * registered makes Android throw IllegalArgumentException, which is caught and logged here.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads the state list into the state spinner; in edit mode it also selects the saved state,
     * which starts the district and taluka reselection chain.
     */
    private void getState() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Posts user_id to get_state and expects a JSON array of objects with fld_state_id and
        // fld_name.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_state", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    // An empty array changes nothing, and a parse failure part-way keeps the
                    // states already added.
                    JSONArray jsonarray = new JSONArray(response);
                    if (jsonarray.length() > 0) {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject json = jsonarray.getJSONObject(i);
                            // Rows are appended after the placeholder added in onCreateView, so
                            // index 0 stays "Select State *".
                            stateList.add(new Model_Spinner_State(json.getString("fld_state_id"), json.getString("fld_name")));
                            // The adapter is rebuilt and reattached on each row, so the spinner
                            // reflects the list at every step of the loop.
                            arrayadapter_state = new ArrayAdapter<Model_Spinner_State>(getActivity(), R.layout.spinner_dropdown, stateList);
                            arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                            spinner_state_name.setAdapter(arrayadapter_state);
                        }
                        if (is_update.equals("yes")) {
                            for (int pos = 0; pos < stateList.size(); pos++) {
                                String state_id = stateList.get(pos).getState_id();

                                if (fld_outlet_state.equals(state_id)) {
                                    if (spinner_state_name.getAdapter().getCount() > pos) {
                                        // setSelection without the animate flag still fires the
                                        // state listener, which calls get_district_taluka for the
                                        // saved state.
                                        spinner_state_name.setSelection(pos);
                                    }
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Dismissing first keeps the non-cancelable dialog from staying up after a failed
                // load.
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);

                return params;
            }
        };
        // Each request gets a 25000 ms timeout with Volley's default retry count and backoff
        // multiplier; the same policy is used by every request in this fragment.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }
    /**
     * Fetches districts with nested talukas for one state; the parameter shadows the str_state
     * field, so the id posted is the one passed in.
     */
    private void get_district_taluka(final String str_state) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_district_taluka", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The dialog is dismissed before parsing, so a parse failure still leaves the UI
                // usable.
                ParseJSON_District_taluka(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("state_id", str_state);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Rebuilds districtList from the response and, in edit mode, selects the saved district, which
     * in turn makes the district listener select the saved taluka.
     */
    private void ParseJSON_District_taluka(String response) {
        try {
            JSONArray jsonarray = new JSONArray(response);
            // An empty array keeps the previous districts, though the adapter is still refreshed
            // and reattached below.
            if (jsonarray.length() > 0) {
                districtList.clear();
                // The leading placeholder district gets its own one-item taluka list so that
                // selecting it clears the taluka spinner.
                ArrayList<Model_Spinner_Taluka> arrayList_empty = new ArrayList<Model_Spinner_Taluka>();
                arrayList_empty.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                districtList.add(new Model_Spinner_District("0", "Select District *", arrayList_empty));
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    // Every district object must carry a taluka array; a missing one throws, is
                    // caught below, and leaves the districts added so far in the list while
                    // skipping the adapter refresh.
                    JSONArray jsonarray_taluka = jsonobject.getJSONArray("taluka");
                    ArrayList<Model_Spinner_Taluka> arrayList = new ArrayList<Model_Spinner_Taluka>();
                    arrayList.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                    for (int j = 0; j < jsonarray_taluka.length(); j++) {
                        arrayList.add(new Model_Spinner_Taluka(jsonarray_taluka.getJSONObject(j).getString("fld_taluka_id"), jsonarray_taluka.getJSONObject(j).getString("fld_name")));
                    }
                    // Example:
                    // {"fld_dist_id":"7","fld_dist_name":"A","taluka":[{"fld_taluka_id":"31","fld_name":"B"}]}
                    // yields district "7" with talukas ["0" placeholder, "31"].
                    districtList.add(new Model_Spinner_District(jsonobject.getString("fld_dist_id"), jsonobject.getString("fld_dist_name"), arrayList));
                }
            }
            // Reattaching resets the selection to the placeholder, whose empty taluka list the
            // district listener then copies into the taluka spinner.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);
            // Matching is by id string; passing false selects without animation, and when nothing
            // matches the placeholder stays selected.
            if (is_update.equals("yes")) {
                for (int pos = 0; pos < districtList.size(); pos++) {
                    String district_id = districtList.get(pos).getDistrict_id();
                    if (fld_outlet_district.equals(district_id)) {
                        if (spinner_dist_name.getAdapter().getCount() > pos) {
                            spinner_dist_name.setSelection(pos, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a new outlet to pin_location. lat and longitd are the coordinates delivered by the
     * broadcast or location update, and they are what gets sent as latitude and longitude.
     */
    private void submit_new_outlet_details(final double lat, final double longitd) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        dialog.show();
        dialog.setCancelable(false);
        // Refreshes the latitude and longitude fields, which the check below and geoAddress use.
        getLocation();
        // The check reads the refreshed fields, not lat and longitd; a coordinate of exactly 0 in
        // either field counts as no fix and shows the alert instead of posting.
        if (latitude != 0 && longitude != 0) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "pin_location", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    try {
                        // The body must be a JSON object with a status string; a status not
                        // handled below shows nothing, because the dialog is already dismissed.
                        JSONObject jsonobject = new JSONObject(response);
                        String status = jsonobject.getString("status");
                        if (status.equals("success")) {

                            // Runs only after the server has accepted the record.
                            utilities.truncateDatabase();

                            // The saved coordinates become the baseline for differenceByAndroid on
                            // the next post. A float keeps about seven significant digits, so
                            // 18.5204301 is stored as roughly 18.52043.
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putFloat("lastLatitude", (float) lat);
                            editor.putFloat("lastLongitude", (float) longitd);
                            // commit writes synchronously, so the baseline is on disk before the
                            // fragment is popped.
                            editor.commit();
                            Toast.makeText(getActivity(), "Record Inserted Successfully.!", Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                            try {
                                // getCurrentFocus can be null once the fragment is popped; the
                                // resulting exception is swallowed.
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception ex) {

                            }

                        } else if (status.equals("already_exists_mobile_no")) {
                            // The wording is prefixed with type, which is "" when no arguments
                            // were passed, leaving a leading space.
                            Toast.makeText(getActivity(), type + " " + "Already Exits Mobile Number.....!", Toast.LENGTH_SHORT).show();
                        }else if (status.equals("already_exists_gst_number")) {
                            Toast.makeText(getActivity(), type + " "+"Already Exits GST Number.....!", Toast.LENGTH_SHORT).show();
                        }else if (status.equals("already_exists_mobile_imei")) {
                            Toast.makeText(getActivity(), "Please contact admin.....!", Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    // Unregistering on failure means the next submit click registers the receiver
                    // fresh.
                    unregisterReceiver();
                    ClassGlobal.showResponseError(getActivity(), error, null);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    // Volley calls getParams when it builds the request body, so these values are
                    // read at send time.
                    Map<String, String> params = new HashMap<String, String>();

                    Location location = new Location("");
                    Location location_currrent = new Location("");
                    location_currrent.setLatitude(lat);
                    location_currrent.setLongitude(longitd);
                    // The distance in metres from the last successful post's coordinates to the
                    // delivered ones. For example, a move of 0.001 degrees of latitude gives about
                    // 111 m.
                    double differenceByAndroid = 0.00;
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                    location.setLatitude(sharedPreferences.getFloat("lastLatitude", 0));
                    location.setLongitude(sharedPreferences.getFloat("lastLongitude", 0));

                    // The address is looked up from the fields refreshed by getLocation, not from
                    // lat and longitd.
                    String geoAddress = ClassGlobal.getGeoAddress(getActivity(), latitude, longitude);


                    // With no saved baseline the latitude reads 0, so the first post sends 0.0.
                    if (location.getLatitude() != 0) {
                        differenceByAndroid = location.distanceTo(location_currrent);
                    }

                    // Route history is attached only to new-outlet posts.
                    params.put("locationHistoryString", utilities.getLocationRouteHistory());
                    params.put("user_id", user_id);
                    params.put("outlet_name", str_outlet_name);
                    params.put("contact_person", str_contact_person);
                    params.put("gst_no", str_gst_no);
                    params.put("mobile_no", str_mobile_no);
                    params.put("mobile_no2", str_mobile_no2);
                    params.put("email_id", str_email);
                    params.put("pesticides_licence", str_pesticides_licence);
                    params.put("address", str_address);
                    params.put("state", str_state);
                    params.put("district", str_district);
                    params.put("taluka", str_taluka);
                    params.put("remark", str_remark);
                    // city is always sent empty, and the form has no city input.
                    params.put("city", "");
                    params.put("latitude", String.valueOf(lat));
                    params.put("longitude", String.valueOf(longitd));
                    // These readings come from the static tracker that getLocation replaces on
                    // every call, so they reflect the tracker created just before this post.
                    params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                    params.put("differenceByAndroid", String.valueOf(differenceByAndroid));
                    params.put("mobile_info", "");
                    params.put("mobile_imei", imei);
                    params.put("type", type);
                    params.put("geoAddress", geoAddress);
                    // The flag is read from Act_Home at send time and sent as "1" or "0".
                    if (Act_Home.isMockLocation) {
                        params.put("is_mock_location", "1");
                    } else {
                        params.put("is_mock_location", "0");
                    }

                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }
            requestQueue.add(stringRequest);
        } else {
            // The progress dialog is closed before the alert, so only the alert remains on screen.
            dialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Posts the edit to update_pin_location with fld_outlet_id. A zero coordinate in the delivered
     * fix sends nothing and shows the location alert. Unlike a new submit, the mock flag, type,
     * IMEI, address and route history are not sent.
     */
    private void update_outlet_details(final double lat, final double longitd) {
        // Unlike the new-outlet path, this checks the delivered coordinates themselves, and it
        // returns before any dialog is created.
        if (lat == 0 || longitd == 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
            return;
        }
        // This dialog stays cancelable, unlike the one in the new-outlet path.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "update_pin_location", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    String status = jsonobject.getString("status");
                    if (status.equals("success")) {
                        // On success it does the same as a new post: clear the database, store the
                        // new baseline, pop the fragment and hide the keyboard.
                        utilities.truncateDatabase();
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat("lastLatitude", (float) lat);
                        editor.putFloat("lastLongitude", (float) longitd);
                        editor.commit();
                        Toast.makeText(getActivity(), "Record Updated Successfully.!", Toast.LENGTH_SHORT).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                        try {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (status.equals("already_exists_mobile_no")) {
                        // No type prefix here; a status other than the three handled ones shows
                        // nothing.
                        Toast.makeText(getActivity(), "Already Exits Mobile Number.....!", Toast.LENGTH_SHORT).show();
                    } else if (status.equals("error")) {
                        Toast.makeText(getActivity(), "Error while updating record. Please try later", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Unregistering on failure means the next submit click registers the receiver
                // fresh.
                unregisterReceiver();
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Computed the same way as for a new outlet: 0.0 without a saved baseline,
                // otherwise metres from the last successful post.
                Location location = new Location("");
                Location location_currrent = new Location("");
                location_currrent.setLatitude(lat);
                location_currrent.setLongitude(longitd);
                double differenceByAndroid = 0.00;
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                location.setLatitude(sharedPreferences.getFloat("lastLatitude", 0));
                location.setLongitude(sharedPreferences.getFloat("lastLongitude", 0));
                if (location.getLatitude() != 0) {
                    differenceByAndroid = location.distanceTo(location_currrent);
                }
                params.put("differenceByAndroid", String.valueOf(differenceByAndroid));

                // Identifies which record the server updates; it comes from the fld_outlet_id
                // argument.
                params.put("outlet_id", fld_outlet_id);
                params.put("user_id", user_id);
                params.put("outlet_name", str_outlet_name);
                params.put("contact_person", str_contact_person);
                params.put("gst_no", str_gst_no);
                params.put("mobile_no", str_mobile_no);
                params.put("mobile_no2", str_mobile_no2);
                params.put("email_id", str_email);
                params.put("pesticides_licence", str_pesticides_licence);
                params.put("address", str_address);
                params.put("state", str_state);
                params.put("district", str_district);
                params.put("taluka", str_taluka);
                params.put("remark", str_remark);
                params.put("city", "");
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(longitd));
                params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Best-known fix, written only by getLocation and read by the new-outlet check, geoAddress and
     * the timeout fallback; 0 means unknown.
     */
    double latitude = 0;
    double longitude = 0;

    /**
     * Shows the waiting dialog and schedules the fallback; it reassigns the shared dialog field,
     * which the receiver later dismisses.
     */
    private void showDialog() {
        // The context is captured once so the delayed task broadcasts with the same one even if
        // getActivity changes later.
        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");

        dialog.setCancelable(false);
        dialog.show();

        // Fallback if no location broadcast arrives in time: broadcast the best known location
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The isShowing check skips the fallback once the receiver has already
                    // dismissed the dialog.
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            // getLocation runs first so the broadcast carries the latest best
                            // guess; if that is still 0,0 the posters show the location alert.
                            getLocation();
                            utilities.broadcastLocation(mContext, latitude, longitude);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // new Handler() binds to the current thread's looper, which here is the main thread
        // running the click handler.
        pdCanceller = new Handler();
        // Example: with locationTryTimeout = 30, the fallback runs 30 * 1000 = 30000 ms after the
        // dialog appears.
        pdCanceller.postDelayed(progressRunnable, (locationTryTimeout * 1000));
    }

    /**
     * Fills latitude and longitude in three steps: the shared Google API helper, a second try if
     * either value is still 0, then the strings saved in preferences. Values already set stay
     * unless a later step replaces them.
     */
    public void getLocation() {
        // Replaces the static tracker on every call; the posters read network and GPS readings
        // from this new instance.
        Act_Home.gpsTracker = new GPSTracker(getActivity());
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            // A helper with no usable fix is replaced with a new one, and the second check below
            // asks that new instance.
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
        if (latitude == 0 || longitude == 0) {

            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }
        // The last resort reads currentLatitude and currentLongitude, which default to "0" when
        // absent.
        if (latitude == 0 || longitude == 0) {

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
            String currentLatitude = sharedPreferences.getString("currentLatitude", "0");
            String currentLongitude = sharedPreferences.getString("currentLongitude", "0");

            // A blank string yields 0. A non-numeric value makes parseDouble throw
            // NumberFormatException, which nothing here catches. For example "18.5" and "" give
            // latitude 18.5 and longitude 0.
            latitude = currentLatitude.trim().length() > 0 ? Double.parseDouble(currentLatitude) : 0;
            longitude = currentLongitude.trim().length() > 0 ? Double.parseDouble(currentLongitude) : 0;
        }
    }

    /**
     * Receives the location broadcast after a submit, whether it comes from elsewhere or from the
     * timeout fallback, and turns it into one post.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Any broadcast cancels the pending fallback so it cannot broadcast a second fix.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                // Only the first broadcast after a submit posts; the flag is cleared either way.
                if (callSubmitFunction) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Missing extras default to 0.0, which makes either poster show the location
                    // alert instead of sending.
                    final double latitude = intent.getDoubleExtra("latitude", 0.0);
                    final double longitude = intent.getDoubleExtra("longitude", 0.0);

                    if (is_update.equals("yes")) {
                        update_outlet_details(latitude, longitude);
                    } else {
                        submit_new_outlet_details(latitude, longitude);
                    }

                    callSubmitFunction = false;

                } else {
                    // Clearing here as well keeps a stray broadcast from arming a later post.
                    callSubmitFunction = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Stores the location on the app's executor so the database write stays off the calling
     * thread; getContext is evaluated when the task runs.
     */
    private void saveLocation(Location location) {
        Runnable runnable = () -> {
            CommonUtil.saveLocationInDb(getContext(), location);
        };
        App.getExecutorService().execute(runnable);
    }

    private void locationHelp() {
        // Builds the helper around locationUpdateListener; the click handler's
        // requestLocationUpdate depends on it existing.
        locationHelper = new MyLocationHelper(getContext(), locationUpdateListener, false);
    }

    private final MyLocationHelper.LocationUpdateListener locationUpdateListener = new MyLocationHelper.LocationUpdateListener() {

        @Override
        public void onStartLoc() {
            Log.i("onStartLoc", "onStartLoc: ");
        }

        @Override
        public void onUpdateLoc(Location location) {
            // The flag is cleared before posting, so a second update in quick succession does not
            // post twice; the location is saved before the post starts.
            if (submitForm) {
                submitForm = false;
                saveLocation(location);

                if (is_update.equals("yes")) {
                    update_outlet_details(location.getLatitude(), location.getLongitude());
                } else {
                    submit_new_outlet_details(location.getLatitude(), location.getLongitude());
                }
            }
        }

        @Override
        public void onCompleteLoc() {
            Log.i("onCompleteLoc", "onCompleteLoc: ");
        }

        @Override
        public void onFailure(Exception e) {
            // Failures are handed to CommonUtil along with the hosting activity.
            CommonUtil.handleOnLocationFailure(getActivity(), e);
        }
    };


    @Override
    public void onResume() {
        // The ClassGlobal hook runs before super.onResume, and in onPause its counterpart runs
        // before super.onPause.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
