/*
 * Shows the remarks recorded for one outlet and sends a new remark tagged with the device's
 * position. On creation it reads the outlet id and a reference position from the arguments, seeds
 * a position from the shared Google API helper or stored preferences, and POSTs remark_list to
 * fill the RecyclerView. A submit tap registers localBroadcastReceiver, shows a progress dialog
 * with a timeout and asks MyLocationHelper for an update. The first broadcast after that calls
 * submit_remark, which POSTs add_remark; the timeout instead hands a fallback position to
 * utilities.broadcastLocation. Both requests share one lazily created Volley queue, and the dialog
 * field is replaced by each step that shows a new dialog.
 */
package com.selnoren.making;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Add_Remark extends Fragment {

    LinearLayout ll_logo, ll_menu, ll_back;
    private View rootview;

    private ProgressDialog dialog;

    RecyclerView rv_remark;
    ArrayList<HashMap<String, Object>> MyArrList_Remark;
    private EditText et_remark, et_date;
    private Button btn_submit;

    ClassConnectionDetector cd;


    private String outlet_id;
    private String status;
    private String user_id;
    private String str_remark;
    private FrameLayout xml_add_remark;
    Utilities utilities;
    /**
     * Gate for locationUpdateListener: an update submits only while this is true, and it is
     * cleared before submitting so one update gives at most one submit.
     */
    boolean submitForm = false;

    /**
     * One-shot flag set by refreshLocation and cleared by the receiver on the next broadcast, so
     * one tap submits at most once even if several broadcasts arrive.
     */
    private boolean callSubmitFunction = false;
    GPSTracker gps;
    /**
     * Last position found by getLocation; read by the timeout fallback, onResume and the
     * geoAddress lookup, while submit_remark takes its coordinates as parameters.
     */
    double latitude, longitude;
    /**
     * Reference position from the fragment arguments; onResume unboxes both, so they are only set
     * when arguments were supplied.
     */
    Double OldLatittude, OldLongittude;
    /**
     * Pending location timeout scheduled by showDialog; the receiver removes it when a broadcast
     * arrives first.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;
    int locationTryTimeout;

    private MyLocationHelper locationHelper;
    /**
     * Created on the first request, shared by the list and submit requests, and stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_add_remark, container, false);
        utilities = new Utilities(getActivity());
        cd = new ClassConnectionDetector(getActivity());
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        ll_logo = getActivity().findViewById(R.id.ll_logo);
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        // Without arguments outlet_id stays null and both reference coordinates stay unset.
        Bundle b = this.getArguments();
        if (b != null) {
            outlet_id = b.getString("outlet_id");
            OldLatittude = b.getDouble("latitude",0);
            OldLongittude = b.getDouble("longitude",0);
        }

        // locationHelper must exist before any submit tap, since refreshLocation calls
        // requestLocationUpdate on it.
        locationHelp();
        getLocation();
        SharedPreferences prefs = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        // Seconds: the value is multiplied by 1000 to get the timeout in milliseconds.
        locationTryTimeout = prefs.getInt("locationTryTimeout", 30);

        xml_add_remark = rootview.findViewById(R.id.xml_add_remark);
        rv_remark = rootview.findViewById(R.id.rv_remark);
        et_remark = rootview.findViewById(R.id.et_remark);
        et_date = rootview.findViewById(R.id.et_date);
        MyArrList_Remark = new ArrayList<HashMap<String, Object>>();

        Calendar c = Calendar.getInstance();
        // Display only: the field is disabled and its text is not part of the submit parameters.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat  dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = dateFormat.format(c.getTime());
        et_date.setText(formattedDate);
        et_date.setEnabled(false);

        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input of only spaces counts as empty and is rejected.
                str_remark = et_remark.getText().toString().trim();
                if (str_remark.length() < 1) {
                    Toast.makeText(getActivity(), "Please Enter Remark..!", Toast.LENGTH_LONG).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        // Does not send anything itself; the request starts from
                        // localBroadcastReceiver once a position is broadcast.
                        refreshLocation();
                        // Disabled until the round trip ends so a second tap cannot start a
                        // parallel submit; it is enabled again when the submit ends, so a failed
                        // one can be tried again.
                        btn_submit.setEnabled(false);

                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        // The list loads only when online; otherwise a toast is posted 200 ms later and the list
        // stays empty.
        if (cd.isConnectingToInternet()) {
            get_remark_list();

        } else {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }, 200);

        }
        return rootview;
    }

    /**
     * Starts a submit attempt: registers the receiver, shows the location dialog with its timeout,
     * resets the shared request counters and asks for a fresh update.
     */
    private void refreshLocation() {

        // Registration failures are only printed; the dialog and the location request still go
        // ahead.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and above the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other
                // apps out of this receiver.
                getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        showDialog();

        // These are static fields on GetLocationUsingGoogleApi, so resetting them here resets them
        // for every user of that class.
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;

        locationHelper.requestLocationUpdate();
        // Set after the request is made; registered receivers run on the main thread, so no
        // broadcast can be handled before this method returns.
        callSubmitFunction = true;
    }

    /**
     * Fetches the outlet's remarks with a non-cancelable dialog; the response goes to
     * Parse_Remark_ist, which fills the list and enables submit.
     */
    private void get_remark_list() {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading.. !");
        dialog.setCancelable(false);
        dialog.show();
        // Form body holds only outlet_id, built in getParams below.
        StringRequest strRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "remark_list", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                dialog.dismiss();
                try {
                    Parse_Remark_ist(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // On failure the dialog is closed and the error shown; the submit button is not
                // touched here.
                ClassGlobal.showResponseError(getActivity(), error, null);
            }


        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("outlet_id", outlet_id);
                return params;
            }
        };
        // Each attempt waits up to 25000 ms; the retry count and backoff are Volley's defaults.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(strRequest);
    }

    /**
     * Expects an object with status and, on success, a data array of rows with the five fld_
     * fields read below.
     */
    private void Parse_Remark_ist(String response) {


        try {

            JSONObject jsonObj = new JSONObject(response);
            status = jsonObj.getString("status");

            if (status.equals("success")) {

                // The submit button is enabled only on a successful list load, before the rows are
                // read.
                btn_submit.setEnabled(true);
                JSONArray jsonArraydataget = jsonObj.getJSONArray("data");
                if (jsonArraydataget.length() > 0) {
                    for (int i = 0; i < jsonArraydataget.length(); i++) {
                        JSONObject jsonObjectdata = jsonArraydataget.getJSONObject(i);

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("fld_adm_name", jsonObjectdata.getString("fld_adm_name"));
                        map.put("fld_outlet_name", jsonObjectdata.getString("fld_outlet_name"));
                        map.put("fld_date", jsonObjectdata.getString("fld_date"));
                        map.put("fld_time", jsonObjectdata.getString("fld_time"));
                        map.put("fld_remark", jsonObjectdata.getString("fld_remark"));
                        // Rows are appended to the list created in onCreateView, so a second load
                        // would add after the existing rows.
                        MyArrList_Remark.add(map);
                    }

                    // The adapter keeps a reference to this same list, not a copy, so later
                    // changes to the list show after a notify.
                    Remark_List_Adapter remark_list_adapter = new Remark_List_Adapter(MyArrList_Remark);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    rv_remark.setLayoutManager(mLayoutManager);
                    rv_remark.setItemAnimator(new DefaultItemAnimator());
                    rv_remark.setAdapter(remark_list_adapter);
                    remark_list_adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "No records found..!", Toast.LENGTH_SHORT).show();
                }
            } else if (status.equals("no_records")) {
                Toast.makeText(getActivity(), "No record found..!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Every failure here, such as invalid JSON or a missing field, shows this same message
            // whatever its cause.
            Toast.makeText(getActivity(), "No internet connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped, so a receiver that was never registered or was already removed
        // only prints an error.
        unregisterReceiver();
        if (requestQueue != null)
            requestQueue.stop();
    }


    /**
     * Receives position broadcasts for a submit; only the first one after refreshLocation triggers
     * submit_remark.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Cancels the timeout so the fallback position is not broadcast after a real one
                // has arrived.
                if (progressRunnable != null && pdCanceller != null)
                    pdCanceller.removeCallbacks(progressRunnable);

                if (callSubmitFunction) {
                    if (dialog != null && (dialog.isShowing()))
                        dialog.dismiss();

                    // Missing extras read as 0, which submit_remark treats as no position.
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);

                    submit_remark(latitude,longitude);

                    // Cleared after the call so later broadcasts during the same attempt send
                    // nothing.
                    callSubmitFunction = false;
                } else {
                    callSubmitFunction = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public void unregisterReceiver() {
        // Exceptions from unregistering are printed and ignored.
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the position and POSTs add_remark with the remark, positions, distance from the
     * last submit, address and mock flag.
     */
    private void submit_remark(final double latitude, final double longitude) {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading..!");
        dialog.setCancelable(false);
        dialog.show();

        // A zero coordinate means no fix was obtained; the request is not sent and the submit
        // button is enabled again.
        if(latitude == 0 || longitude == 0){
            dialog.dismiss();
            btn_submit.setEnabled(true);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity());

            // set title
            alertDialogBuilder.setTitle("Unable to get Current Location.!");

            // set dialog message
            alertDialogBuilder
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            // show it
            alertDialogBuilder.show();
            return;
        }

        // The success and error paths both close the dialog, re-enable submit and unregister the
        // receiver, so the next tap registers it again.
        StringRequest strRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "add_remark", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                btn_submit.setEnabled(true);
                unregisterReceiver();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String responseStatus = jsonObj.getString("status");
                    if (responseStatus.equals("success")) {
                        // Only a success response clears the local database through utilities and
                        // stores this position as the reference for the next differenceByAndroid.
                        utilities.truncateDatabase();
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE).edit();
                        // Stored as floats, which keep about seven significant digits; for example
                        // 12.3456789 is kept as about 12.345679.
                        editor.putFloat("lastLatitude", (float) latitude);
                        editor.putFloat("lastLongitude", (float) longitude);
                        // commit writes synchronously, so the values are stored before the screen
                        // is popped.
                        editor.commit();
                        Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                        try {
                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // getCurrentFocus can return null, which throws and lands in the catch
                            // below.
                            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else if (responseStatus.equals("error")) {
                        // Only an error status is reported; any other status leaves the screen
                        // open with no message.
                        Toast.makeText(getActivity(), "Internal Server Error, \n" +
                                " Please Try Again..!", Toast.LENGTH_LONG).show();


                    }

                } catch (JSONException e) {
                    // A malformed response is only printed; submit has already been re-enabled
                    // above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                btn_submit.setEnabled(true);
                unregisterReceiver();
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Built when Volley assembles the request body, so the distance and address are
                // computed then and not when submit_remark is called.
                Map<String, String> params = new HashMap<>();

                // distance from the last submitted location
                Location location_last = new Location("");
                Location location_current = new Location("");
                location_current.setLatitude(latitude);
                location_current.setLongitude(longitude);
                SharedPreferences prefs = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                // Defaults of 0 mean no earlier successful submit; the guard below then leaves
                // distance at 0.
                location_last.setLatitude(prefs.getFloat("lastLatitude", 0));
                location_last.setLongitude(prefs.getFloat("lastLongitude", 0));
                double distance = 0;
                // distanceTo returns meters; for example, a move of 0.001 degrees of latitude is
                // about 111 m.
                if(location_last.getLatitude() != 0)
                    distance = location_last.distanceTo(location_current);



               // Uses the fragment fields from getLocation, not this submit's parameters, so the
               // address may describe a different point than the latitude and longitude sent.
               String geoAddress =  ClassGlobal.getGeoAddress(getActivity(), Fragment_Add_Remark.this.latitude,Fragment_Add_Remark.this.longitude);
                params.put("locationHistoryString", utilities.getLocationRouteHistory());
                params.put("differenceByAndroid", String.valueOf(distance));
                params.put("user_id", user_id);
                params.put("outlet_id", outlet_id);
                params.put("remark", str_remark);

                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                // The raw network and GPS readings from the tracker held on Act_Home are sent
                // alongside the chosen position.
                params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                params.put("geoAddress", geoAddress);

                // Sent as "1" or "0" from the flag kept on Act_Home.
                if(Act_Home.isMockLocation)
                    params.put("is_mock_location", "1");
                else
                    params.put("is_mock_location", "0");

                return params;

            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(strRequest);
    }

    /**
     * Binds remark rows to list_item_remark views, showing name, date with time, and remark text.
     */
    class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder> {
        ArrayList<HashMap<String, Object>> MyArrList_Remark;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_emp_name, tv_date, tv_remark;

            public MyViewHolder(View view) {
                super(view);
                tv_date =  view.findViewById(R.id.tv_date);
                tv_emp_name = view.findViewById(R.id.tv_emp_name);
                tv_remark =  view.findViewById(R.id.tv_remark);

            }
        }

        public Remark_List_Adapter(ArrayList<HashMap<String, Object>> MyArrList_Remark) {
            this.MyArrList_Remark = MyArrList_Remark;
        }

        @Override
        public Remark_List_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_remark, parent, false);
            return new Remark_List_Adapter.MyViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(Remark_List_Adapter.MyViewHolder holder, final int position) {
            // Each row map must hold these keys with non-null values; Parse_Remark_ist fills them,
            // and fld_outlet_name is stored but not shown.
            String fld_adm_name = MyArrList_Remark.get(position).get("fld_adm_name").toString();
            String fld_date = MyArrList_Remark.get(position).get("fld_date").toString();
            String fld_time = MyArrList_Remark.get(position).get("fld_time").toString();
            String fld_remark = MyArrList_Remark.get(position).get("fld_remark").toString();


            // convert yyyy-MM-dd to dd-MM-yyyy
            String str_Date = "-";
            // The all-zero date shows "-"; otherwise the three dash-separated parts print in
            // reverse order, and a value with fewer than three parts throws and keeps "-".
            if(!fld_date.equals("0000-00-00")) {
                try {
                    String[] separated = fld_date.split("-");
                    str_Date = separated[2] + "-" + separated[1] + "-" + separated[0];
                } catch (Exception e) {

                }
            }

            holder.tv_emp_name.setText(fld_adm_name);
            // Date and time are shown on two lines in one view.
            holder.tv_date.setText(str_Date+"\n"+fld_time);
            holder.tv_remark.setText(fld_remark);


        }

        @Override
        public int getItemCount() {
            return (null != MyArrList_Remark ? MyArrList_Remark.size() : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder is only reused for the same
            // position.
            return position;
        }


    }

    /**
     * Fills latitude and longitude from the shared Google API helper, creating a new helper on
     * Act_Home when none is usable, then falls back to stored preferences.
     */
    public void getLocation() {
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        // A coordinate of exactly 0 counts as missing; this second try reads the helper that may
        // have just been created above.
        if (latitude == 0 || longitude == 0) {
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }

        // fall back to the last stored location
        if (latitude == 0 || longitude == 0) {
            SharedPreferences prefs = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
            String storedLatitude = prefs.getString("currentLatitude", "0");
            String storedLongitude = prefs.getString("currentLongitude", "0");
            // An empty string gives 0, and the default "0" also gives 0, which callers treat as no
            // position.
            latitude = storedLatitude.trim().length() > 0 ? Double.parseDouble(storedLatitude) : 0;
            longitude = storedLongitude.trim().length() > 0 ? Double.parseDouble(storedLongitude) : 0;

        }
    }

    /**
     * Shows the location dialog and schedules the fallback that runs if no broadcast cancels it
     * first.
     */
    private void showDialog() {
        Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The fallback acts only while the dialog is still showing; it refreshes the
                    // position and hands it to utilities.broadcastLocation.
                    if (dialog != null && (dialog.isShowing())) {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(mContext,latitude,longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        pdCanceller = new Handler();
        // The delay is locationTryTimeout * 1000 milliseconds, so the default of 30 gives 30 s
        // before the dialog is dropped and the last known location is broadcast instead of a fresh
        // fix.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }


    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        getLocation();

        Location locationA = new Location("locationA");
        // Relies on arguments having set both reference fields, since they are unboxed here.
        locationA.setLatitude(OldLatittude);
        locationA.setLongitude(OldLongittude);

        Location locationB = new Location("locationA");
        locationB.setLatitude(latitude);
        locationB.setLongitude(longitude);

        float distance = locationA.distanceTo(locationB);

        // More than 300 m from the reference position starts Act_Home; for example, 0.003 degrees
        // of latitude is about 333 m and triggers it.
        if (distance > 300){
            Intent i = new Intent(getActivity(), Act_Home.class);
            getActivity().startActivity(i);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }


    private final MyLocationHelper.LocationUpdateListener locationUpdateListener = new MyLocationHelper.LocationUpdateListener() {
        @Override
        public void onStartLoc() {
            Log.i("onStartLoc", "onStartLoc: ");
        }

        @Override
        public void onUpdateLoc(Location location) {
            if (submitForm) {
                submitForm = false;
                // The fix is saved on the App executor while the submit starts here; the two are
                // not ordered against each other.
                saveLocation(location);
                submit_remark(location.getLatitude(), location.getLongitude());
            }
        }

        @Override
        public void onCompleteLoc() {
            Log.i("onCompleteLoc", "onCompleteLoc: ");
        }

        @Override
        public void onFailure(Exception e) {
            // Location failures are passed to CommonUtil with the hosting activity.
            CommonUtil.handleOnLocationFailure(getActivity(), e);
        }
    };

    private void saveLocation(final Location location) {
        // Runs the database write on the shared executor instead of the main thread.
        Runnable runnable = () -> CommonUtil.saveLocationInDb(getContext(), location);
        App.getExecutorService().execute(runnable);
    }

    private void locationHelp() {
        locationHelper = new MyLocationHelper(getContext(), locationUpdateListener, false);
    }
}
