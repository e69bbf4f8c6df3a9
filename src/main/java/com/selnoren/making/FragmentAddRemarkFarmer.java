/*
 * Lets a user read and add remarks for one farmer, whose id comes from the fragment arguments. On
 * creation it posts the farmer id to farmer_remark_list and fills a RecyclerView from the JSON
 * reply. Adding a remark first waits for a position: refreshLocation registers a broadcast
 * receiver and starts location updates, and the broadcast or a timed fallback in showDialog hands
 * a latitude and longitude to submit_remark_farmer. That method posts the remark with location,
 * network and battery details to add_remark_farmer. The callSubmitFunction flag, the shared
 * progress dialog, the disabled submit button and the receiver registration together keep one tap
 * to one submit.
 */
package com.selnoren.making;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.ImageView;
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
import com.selnoren.utils.BatteryUtils;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.CommonUtil;
import com.selnoren.utils.GPSTracker;
import com.selnoren.utils.GetLocationUsingGoogleApi;
import com.selnoren.utils.MyLocationHelper;
import com.selnoren.utils.NetworkUtils;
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

public class FragmentAddRemarkFarmer extends Fragment {
    private View rootview;
    private String user_id;
    Utilities utilities;
    private Button btn_submit;
    LinearLayout ll_logo;
    LinearLayout ll_back;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    RecyclerView rv_remark;
    /**
     * Rows parsed from farmer_remark_list, each a map of fld_* keys; the adapter holds this same
     * list, and parsing only appends to it, so it is filled once per view creation.
     */
    ArrayList<HashMap<String, Object>> MyArrList_Remark;
    /**
     * Read from the fragment arguments; it stays null when no arguments are given and is sent as
     * it is in both requests.
     */
    private String farmer_id;
    private String status;
    String dailyTranId;
    ClassConnectionDetector cd;
    TextView tvChequeDate;

    /**
     * Best known position, filled by getLocation; only the timeout fallback in showDialog
     * broadcasts these fields, while the normal path submits the broadcast's own extras.
     */
    double latitude, longitude;
    /**
     * One dialog reference shared by the list load, the location wait and the submit; each assigns
     * a new dialog here, so a dismiss acts on whichever was shown last.
     */
    private ProgressDialog dialog;
    /**
     * Gate for onUpdateLoc; a location update submits only while this is true.
     */
    boolean submitForm = false;
    private EditText et_remark;
    private String str_remark;
    GPSTracker gps;
    DatePickerDialog picker;

    private MyLocationHelper locationHelper;
    /**
     * Seconds to wait for a location broadcast before the fallback in showDialog runs.
     */
    int locationTryTimeout;

    /**
     * True from refreshLocation until the receiver handles a broadcast, so only the first
     * broadcast after a tap leads to a submit.
     */
    private boolean callSubmitFunction = false;
    /**
     * Timeout task and its Handler from showDialog; the receiver removes the task so the fallback
     * does not fire once a location has arrived.
     */
    private Runnable progressRunnable;
    private Handler pdCanceller;
    /**
     * Created by whichever request runs first and reused by the other; onDestroy stops it.
     */
    private RequestQueue requestQueue;
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Every broadcast, including the one sent by the fallback itself, cancels the
                // pending timeout first.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                // The flag is cleared after the submit call, so a later broadcast only clears it
                // again and sends nothing.
                if (callSubmitFunction) {
                    // At this point the dialog is the location-wait one from showDialog;
                    // submit_remark_farmer then replaces it with its own.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Missing extras read as 0.0, which submit_remark_farmer treats as no position
                    // and answers with an alert.
                    double latitude = intent.getDoubleExtra("latitude", 0.0);
                    double longitude = intent.getDoubleExtra("longitude", 0.0);

                    submit_remark_farmer(latitude, longitude);

                    callSubmitFunction = false;
                } else {
                    callSubmitFunction = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_add_remark, container, false);

        utilities = new Utilities(getActivity());
        cd = new ClassConnectionDetector(getActivity());

        Bundle extras = getArguments();
        if (extras != null) {
            farmer_id = extras.getString("farmer_id");
        }

        // The helper is built and a first position looked up before any tap, so latitude and
        // longitude already hold the best known value when the fallback needs them.
        locationHelp();
        getLocation();

        // The same adasca preferences file also holds the last submitted position; an empty user
        // id is sent when none is stored.
        SharedPreferences preferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        // A timeout of 30 is used when none is stored. It is in seconds (see showDialog).
        locationTryTimeout = preferences.getInt("locationTryTimeout", 30);


        rv_remark = rootview.findViewById(R.id.rv_remark);

        et_remark = rootview.findViewById(R.id.et_remark);
        MyArrList_Remark = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        final SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy");
        String formatted_start_date = format1.format(cal.getTime());

        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed, so a remark of only spaces counts as empty and is refused.
                str_remark = et_remark.getText().toString().trim();

                if (str_remark.length() < 1) {
                    Toast.makeText(getActivity(), "Please Enter Remark..!", Toast.LENGTH_SHORT).show();
                    et_remark.requestFocus();
                } else {
                    // Without a connection the tap does nothing further: no location request is
                    // made and the button stays enabled.
                    if (cd.isConnectingToInternet()) {

                        // Only starts the location wait; the submit itself happens later, from the
                        // receiver or the fallback.
                        refreshLocation();

                        // The button stays disabled while a submit is pending. The submit's
                        // response, its error or a failed location enables it again.
                        btn_submit.setEnabled(false);
                    }
                }

            }
        });

        // The list is fetched once per view creation, and only when a connection is present.
        if (cd.isConnectingToInternet()) {
            get_farmer_remark_list();
        }

        return rootview;
    }

    private void refreshLocation() {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later the receiver is registered with
                // Context.RECEIVER_NOT_EXPORTED, so only this app's broadcasts reach it. The
                // receiver stays registered until a submit response or error arrives, or until
                // onDestroy.
                getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Before API 26 the plain overload without an export flag is used.
                getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
            }
        } catch (Exception e) {
            // A failed registration is only logged; the location wait below still starts.
            e.printStackTrace();
        }

        // Order matters: dialog and timeout first, then the GetLocationUsingGoogleApi counters are
        // reset and updates requested, then the flag is raised. Since onReceive and this method
        // both run on the main thread, no broadcast is handled before callSubmitFunction is true.
        showDialog();
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();
        callSubmitFunction = true;
    }

    private void get_farmer_remark_list() {

        // Not cancelable, so only the response or error listener closes it.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest postrequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "farmer_remark_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply arriving after the fragment is detached is dropped before the
                        // dialog or views are touched.
                        if (!isAdded()) return;
                        dialog.dismiss();

                        try {
                            Parse_Remark_ist_farmer(response);
                        } catch (Exception e) {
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

                // Read when Volley builds the body, not when the request is created.
                params.put("farmer_id", farmer_id);

                return params;
            }
        };
        // 60 s first timeout, one retry, backoff multiplier 1.0: Volley adds the timeout times the
        // multiplier to itself, so the retry waits 120 s.
        postrequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(postrequest);

    }

    /**
     * A success status with a non-empty data array appends one map per entry and attaches a new
     * adapter; an empty array or status no_records shows a toast; any other status does nothing.
     */
    private void Parse_Remark_ist_farmer(String response) {
        try {
            JSONObject jsonRootObject = new JSONObject(response);
            // getString throws when status is absent, which lands in the catch below.
            status = jsonRootObject.getString("status");
            if (status.equals("success")) {
                JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Each value is read with getString, so a missing field throws and stops
                        // the loop; entries added before it stay in the list.
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        map.put("fld_adm_name", jsonObject.getString("fld_adm_name"));
                        map.put("fld_farmer_name", jsonObject.getString("fld_farmer_name"));
                        map.put("fld_date", jsonObject.getString("fld_date"));
                        map.put("fld_time", jsonObject.getString("fld_time"));
                        map.put("fld_remark", jsonObject.getString("fld_remark"));

                        MyArrList_Remark.add(map);
                    }
                    // Layout manager, animator and adapter are set only here, so the RecyclerView
                    // stays empty until a non-empty success reply arrives.
                    Remark_List_Adapter adapter = new Remark_List_Adapter(MyArrList_Remark);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    rv_remark.setLayoutManager(linearLayoutManager);
                    rv_remark.setItemAnimator(new DefaultItemAnimator());
                    rv_remark.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(getActivity(), "No records found..!", Toast.LENGTH_SHORT).show();
                }
            } else if (status.equals("no_records")) {
                Toast.makeText(getActivity(), "No record found..!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "No internet connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs on every destroy; if the receiver was never registered or was already removed after
        // a submit, the resulting exception is caught in unregisterReceiver.
        unregisterReceiver();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Android throws when the receiver is not registered; catching that here lets callers call
     * this after every submit reply and again in onDestroy.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with the position from the receiver or from onUpdateLoc. A pair where either
     * coordinate is 0 counts as no fix: for lat 12.5 and longitd 0.0 the test fails, the dialog
     * closes, the button is enabled and an alert is shown instead of a request.
     */
    private void submit_remark_farmer(final double lat, final double longitd) {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        if (lat != 0 && longitd != 0) {

            StringRequest postrequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "add_remark_farmer",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (!isAdded()) return;
                            dialog.dismiss();
                            // Whatever the status, the receiver is released and the button
                            // enabled, so a further tap starts a fresh location wait.
                            unregisterReceiver();
                            btn_submit.setEnabled(true);

                            try {
                                JSONObject jb = new JSONObject(response);
                                String status = jb.getString("status");
                                if (status.equals("success")) {

                                    // Database truncation, saving the last position and popping
                                    // the fragment happen only for status "success". An "error"
                                    // status leaves the form open for another try.
                                    utilities.truncateDatabase();

                                    // Written only after success; the next submit's getParams
                                    // reads these back to measure distance moved. commit writes
                                    // synchronously.
                                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE).edit();
                                    editor.putFloat("lastLatitude", (float) lat);
                                    editor.putFloat("lastLongitude", (float) longitd);
                                    editor.commit();

                                    Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                                    // The keyboard hide is wrapped in try because getCurrentFocus
                                    // can return null once the screen is popped.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    try {
                                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (status.equals("error")) {
                                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors release the receiver and button just as a reply does, then
                    // ClassGlobal shows the error.
                    dialog.dismiss();
                    unregisterReceiver();
                    btn_submit.setEnabled(true);
                    ClassGlobal.showResponseError(getActivity(), error, null);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Built when Volley prepares the body, on its network thread, so preferences,
                    // route history and address are read at send time.
                    Map<String, String> params = new HashMap<String, String>();

                    final Location lastLatLang = new Location("");
                    Location new_curLoc = new Location("");
                    new_curLoc.setLatitude(lat);
                    new_curLoc.setLongitude(longitd);

                    SharedPreferences preferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                    lastLatLang.setLatitude(preferences.getFloat("lastLatitude", 0.0f));
                    lastLatLang.setLongitude(preferences.getFloat("lastLongitude", 0.0f));

                    // Stays 0 when no last latitude is stored, since the float default is 0.0.
                    // Otherwise distanceTo gives metres from the last successful submit; two
                    // points 0.001 degrees of latitude apart give about 111 m.
                    double distanceInMeter = 0;
                    if (lastLatLang.getLatitude() != 0.0) {
                        distanceInMeter = lastLatLang.distanceTo(new_curLoc);
                    }

                    String locationRouteHistory = utilities.getLocationRouteHistory();
                    String geoAddressString = ClassGlobal.getGeoAddress(getActivity(), lat, longitd);

                    params.put("locationHistoryString", locationRouteHistory);
                    params.put("differenceByAndroid", String.valueOf(distanceInMeter));
                    params.put("user_id", user_id);
                    params.put("farmer_id", farmer_id);
                    params.put("remark", str_remark);
                    params.put("latitude", String.valueOf(lat));
                    params.put("longitude", String.valueOf(longitd));
                    // Network and GPS fixes are read separately from the shared
                    // Act_Home.gpsTracker and sent beside the chosen position.
                    params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                    params.put("geoAddress", geoAddressString);
                    params.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));

                    // Sent as the string form of the value from BatteryUtils.getBatteryPercentage.
                    params.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));

                    // here, check data is get from gps or this is mock location
                    // if it is mock location then set key 'is_mock_location' value '1'
                    // and if it is not mock location then set key 'is_mock_location' value '0'
                    if (Act_Home.isMockLocation) {
                        params.put("is_mock_location", "1");
                    } else {
                        params.put("is_mock_location", "0");
                    }


                    return params;
                }
            };
            // Same timeout and retry policy as the list request.
            postrequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }
            requestQueue.add(postrequest);
        } else {
            dialog.dismiss();
            btn_submit.setEnabled(true);

            // Ok only closes the alert; the user taps submit again to retry.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).show();

        }
    }

    /**
     * Binds each remark map to a list_item_remark row, showing the fld_adm_name value, the date
     * with its time and the remark; fld_farmer_name is parsed but not shown.
     */
    class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder> {
        ArrayList<HashMap<String, Object>> MyArrList_Remark;

        Remark_List_Adapter(ArrayList<HashMap<String, Object>> MyArrList) {
            MyArrList_Remark = MyArrList;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_emp_name, tv_date, tv_remark;

            MyViewHolder(View view) {
                super(view);
                tv_date = view.findViewById(R.id.tv_date);
                tv_emp_name = view.findViewById(R.id.tv_emp_name);
                tv_remark = view.findViewById(R.id.tv_remark);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_remark, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // toString would throw on a missing key, but Parse_Remark_ist_farmer puts all of these
            // keys in every map.
            final String emp_name = MyArrList_Remark.get(position).get("fld_adm_name").toString();
            final String str_date = MyArrList_Remark.get(position).get("fld_date").toString();
            final String str_time = MyArrList_Remark.get(position).get("fld_time").toString();
            final String remark = MyArrList_Remark.get(position).get("fld_remark").toString();
            String formatted_date = "";
            // The all-zero value shows a dash. Otherwise the three dash-separated parts are
            // reversed, so parts A-B-C show as C-B-A; a value with fewer than three parts throws
            // on date[2] and also shows a dash.
            if (!str_date.equals("0000-00-00")) {
                try {
                    String[] date = str_date.split("-");
                    formatted_date = date[2] + "-" + date[1] + "-" + date[0];
                } catch (Exception e) {
                    formatted_date = "-";
                }
            } else {
                formatted_date = "-";
            }

            holder.tv_emp_name.setText(emp_name);
            // Date and time share one TextView on two lines.
            holder.tv_date.setText(formatted_date + "\n" + str_time);
            holder.tv_remark.setText(remark);

        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes each row its own view type, so RecyclerView never
            // reuses a holder from one position for another.
            return position;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return MyArrList_Remark != null ? MyArrList_Remark.size() : 0;
        }
    }

    /**
     * Finds the best known position in three steps: read the shared
     * Act_Home.getLocationUsingGoogleApi when it can give a location, otherwise replace it with a
     * new instance; if a coordinate is still 0, try once more; last, parse currentLatitude and
     * currentLongitude from preferences.
     */
    public void getLocation() {

        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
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

        // A blank stored value gives 0, as does the default string 0; submit_remark_farmer rejects
        // either.
        if (latitude == 0 || longitude == 0) {
            SharedPreferences pref = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
            String currentLatitude = pref.getString("currentLatitude", "0");
            String currentLongitude = pref.getString("currentLongitude", "0");

            latitude = currentLatitude.trim().length() > 0 ? Double.parseDouble(currentLatitude) : 0;
            longitude = currentLongitude.trim().length() > 0 ? Double.parseDouble(currentLongitude) : 0;
        }
    }

    /**
     * Listener given to MyLocationHelper in locationHelp, a second path to submit_remark_farmer
     * beside the receiver. onUpdateLoc clears submitForm before submitting, so one update gives
     * one submit, and it saves the location in the background first.
     */
    private final MyLocationHelper.LocationUpdateListener locationUpdateListener = new MyLocationHelper.LocationUpdateListener() {
        @Override
        public void onStartLoc() {
            Log.i("onStartLoc", "onStartLoc: ");
        }

        @Override
        public void onUpdateLoc(Location loc) {
            if (submitForm) {
                submitForm = false;
                saveLocation(loc);
                submit_remark_farmer(loc.getLatitude(), loc.getLongitude());
            }
        }

        @Override
        public void onCompleteLoc() {
            Log.i("onCompleteLoc", "onCompleteLoc: ");
        }

        @Override
        public void onFailure(Exception e) {
            CommonUtil.handleOnLocationFailure(getActivity(), e);
        }
    };

    /**
     * The Handler created here uses the calling thread's looper, which is the main thread when
     * reached from the click, so the fallback runs there.
     */
    private void showDialog() {
        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);

        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The fallback acts only while the dialog is still showing; the receiver
                    // dismisses it and removes this task, so a position that already arrived is
                    // not submitted twice.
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
        // The wait is locationTryTimeout seconds, so the stored default of 30 gives a 30 s wait
        // before the fallback runs. When it fires while the dialog is still up, it takes the best
        // known position from getLocation() and broadcasts it, which ends up in the receiver and
        // submits with that position.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    private void saveLocation(Location location) {
        // The database write runs on the shared executor from App, off the calling thread.
        Runnable runnable = () -> CommonUtil.saveLocationInDb(getContext(), location);
        App.getExecutorService().execute(runnable);
    }

    private void locationHelp() {
        // Created in onCreateView with this fragment's listener, before any tap.
        locationHelper = new MyLocationHelper(getContext(), locationUpdateListener, false);
    }

    @Override
    public void onResume() {
        // The ClassGlobal hooks run before the super calls in both onResume and onPause.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
