package com.selnoren.making;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.GPSTracker;
import com.selnoren.utils.GetLocationUsingGoogleApi;
import com.selnoren.utils.My_AutoCompleteTextView;
import com.selnoren.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Pin_Location extends Fragment {
    View myview;
    SharedPreferences prefs;
    String user_id, user_name, is_login;
    public static final int REQUEST_ID = 222;
    ArrayList<HashMap<String, Object>> arrayListPinLocation;
    ArrayList<HashMap<String, Object>> arrayListPinLocationFiltered = new ArrayList<>();
    RecyclerView rv_pin_location;
    private Outlet_Details_Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    TextView tv_pin_location;
    ProgressDialog dialog;
    My_AutoCompleteTextView atv_dealer_name;
    ClassConnectionDetector cd;
    double latitude, longitude;
    ImageView imgRefresh;
    LinearLayout ll_logo;
    LinearLayout ll_menu;
    Utilities utilities;
    Act_Home actHome;
    boolean callAddInOutFunction = false;
    boolean goForOutPin = false;
    FrameLayout xml_pin_location;
    private long startLimit = 0;
    ProgressBar pbDealer;
    LinearLayout ll_back;
    TextView tvShop;
    String type = "";
    boolean isAttend;
    private Handler pdCanceller;
    private Runnable progressRunnable;
    int locationTryTimeout;
    private RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_pin_location, container, false);
        cd = new ClassConnectionDetector(getActivity());
        prefs = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        is_login = prefs.getString("is_login", "");
        isAttend = prefs.getBoolean("isAttend", false);
        locationTryTimeout = prefs.getInt("locationTryTimeout", 30);

        getLocation();
        Log.e("inDistributor", "inDistributor");
        init();
        return myview;
    }

    private void init() {
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        ll_logo = getActivity().findViewById(R.id.ll_logo);
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);
        imgRefresh = myview.findViewById(R.id.imgRefresh);

        arrayListPinLocation = new ArrayList<>();
        rv_pin_location = myview.findViewById(R.id.rv_pin_location);
        xml_pin_location = myview.findViewById(R.id.xml_pin_location);
        atv_dealer_name = myview.findViewById(R.id.atv_dealer_name);
        tvShop = myview.findViewById(R.id.tvShop);
        pbDealer = myview.findViewById(R.id.pbDealer);
        tv_pin_location = myview.findViewById(R.id.tv_pin_location);
        utilities = new Utilities(getActivity());
        actHome = (Act_Home) getActivity();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }

        if (type.equals("Distributor")) {
            tvShop.setText("DISTRIBUTOR NAME");
            atv_dealer_name.setHint("DISTRIBUTOR NAME");
            tv_pin_location.setText("ADD DISTRIBUTOR");
        } else {
            tvShop.setText("SHOP NAME");
            atv_dealer_name.setHint("SHOP NAME");
            tv_pin_location.setText("ADD DEALER");
        }

        rv_pin_location.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        rv_pin_location.setLayoutManager(mLayoutManager);
        rv_pin_location.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new Outlet_Details_Adapter(arrayListPinLocation);
        rv_pin_location.setAdapter(mAdapter);

        // Search is debounced: each edit cancels the previous Timer and schedules a new one 50 ms
        // later. Only the last keystroke in a burst reaches the server. The Timer thread hops to
        // the UI thread before it touches views. If the fragment is detached, getActivity() is
        // null and the exception is caught, so the search is dropped.
        atv_dealer_name.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 50;
            private boolean isAutoCompleteTextSearched = false;

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    final String strSearchText = atv_dealer_name.getText().toString().trim();
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                // A non-empty query restarts paging at offset 0 with
                                                // a server-side search. Clearing the text rebinds
                                                // the list and, after a search, fetches the full
                                                // list again from offset 0, as the list then holds
                                                // only search results.
                                                if (strSearchText.length() > 0) {
                                                    isAutoCompleteTextSearched = true;
                                                    startLimit = 0;
                                                    get_outlet_details(strSearchText);
                                                } else {
                                                    mAdapter = new Outlet_Details_Adapter(arrayListPinLocation);
                                                    rv_pin_location.setAdapter(mAdapter);
                                                    if (isAutoCompleteTextSearched) {
                                                        isAutoCompleteTextSearched = false;
                                                        startLimit = 0;
                                                        get_outlet_details("");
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

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zeroing the coordinates forces getLocation inside get_outlet_details to fetch a
                // fresh fix. It does not reuse the previous one.
                latitude = 0;
                longitude = 0;
                // The list is cleared before the reload. Because startLimit is 0, onResponse also
                // clears both lists before it appends the new rows.
                arrayListPinLocation.clear();
                mAdapter.notifyDataSetChanged();
                if (cd.isConnectingToInternet()) {
                    startLimit = 0;
                    get_outlet_details("");
                } else {
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                                }
                            },
                            200);
                }
            }
        });

        rv_pin_location.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = ((LinearLayoutManager) Objects.requireNonNull(rv_pin_location.getLayoutManager())).findFirstVisibleItemPosition();
                // The next page is requested when the last item is visible. The size check means a
                // page is requested only once the page at startLimit came back full, so repeated
                // onScrolled calls at the bottom send nothing while a page is on its way or after a
                // short last page. Each step moves startLimit by 20. These follow-up pages search
                // with the query in the text field.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    if (pastVisibleItems >= 0 && arrayListPinLocation.size() >= startLimit + 20) {
                        startLimit = startLimit + 20;
                        get_outlet_details(atv_dealer_name.getText().toString().trim());
                    }
                }
            }

            // isDragging tracks the scroll state but nothing in this class reads it.
            boolean isDragging = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    isDragging = false;
                } else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    isDragging = true;
                } else if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    isDragging = false;
                }
            }
        });

        tv_pin_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding an outlet requires an active IN punch. Otherwise the user is offered the
                // selfie flow, which arms callAddInOutFunction so that the resulting location
                // broadcast submits the punch.
                isAttend = prefs.getBoolean("isAttend", false); // the punch may have changed since the list opened
                if (isAttend) {
                    callAddInOutFunction = false;
                    openPinLocationFragment(new Fragment_Outlet_Details(), REQUEST_ID);
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    callAddInOutFunction = true;
                                    actHome.showCustomSelfieDialog(true);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:

                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                            .setNegativeButton("Later", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                }
            }
        });

        if (cd.isConnectingToInternet()) {
            startLimit = 0;
            get_outlet_details("");
        } else {
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    },
                    200);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Unregistering throws IllegalArgumentException when the receiver is not registered, for
     * example when no location refresh was started or it was already removed. The catch makes
     * repeated calls harmless.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void add_in_out_details(double lat, double longitd) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        // This guard reads the fragment's latitude and longitude fields, not the lat and longitd
        // parameters. A broadcast fix is therefore posted only when the fields also hold a
        // non-zero location. When it fails, the user sees the location dialog and nothing is sent.
        if (latitude != 0 && longitude != 0) {
            StringRequest str = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "add_in_out_details",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();
                            // The receiver is removed after either outcome, so later location
                            // broadcasts cannot trigger another punch until refreshLocation
                            // registers it again.
                            unregisterReceiver();
                            try {
                                JSONObject json = new JSONObject(response);
                                String status = json.getString("status");
                                if (status.equals("success")) {
                                    utilities.truncateDatabase();
                                    Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                                    try {
                                        // The punch state flips only after the server reports
                                        // success. Flipping it here keeps isAttend, the saved
                                        // "isAttend" preference and the drawer label in step. It
                                        // also means the next request sends the other
                                        // in_out_status.
                                        isAttend = !(isAttend);
                                        Calendar cal = Calendar.getInstance();
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                        String attendDate = sdf.format(cal.getTime());
                                        SharedPreferences.Editor editPrefs = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE).edit();
                                        editPrefs.putBoolean("isAttend", isAttend);
                                        editPrefs.putString("attend_date", attendDate);
                                        // The saved coordinates become the start point for
                                        // differenceByAndroid on the next punch. They are stored
                                        // as floats, so the reload and the distance keep only
                                        // float precision.
                                        editPrefs.putFloat("lastLatitude", (float) lat);
                                        editPrefs.putFloat("lastLongitude", (float) longitd);
                                        // commit() writes synchronously, so the new state is on
                                        // disk before the drawer label is updated below.
                                        editPrefs.commit();

                                        try {
                                            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                                            TextView tv_in_out = navigationView.findViewById(R.id.tv_in_out);
                                            if (isAttend) {
                                                tv_in_out.setText("OUT PUNCH");
                                            } else {
                                                tv_in_out.setText("IN PUNCH");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (status.equals("error")) {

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
                    // Location objects are used here only to compute distanceTo in metres between
                    // the last saved punch point and this punch point.
                    Location startPoint = new Location("");
                    Location endPoint = new Location("");
                    endPoint.setLatitude(lat);
                    endPoint.setLongitude(longitd);
                    SharedPreferences prefs = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                    double lastLatitude = prefs.getFloat("lastLatitude", 0);
                    double lastLongitude = prefs.getFloat("lastLongitude", 0);
                    startPoint.setLatitude((float) lastLatitude);
                    startPoint.setLongitude((float) lastLongitude);

                    // Distance from the last saved punch location, 0 if none was saved
                    double distance = 0;
                    // A start latitude of exactly 0 is taken to mean no previous punch is saved.
                    // In that case the distance sent is 0.
                    if(startPoint.getLatitude()!=0)
                        distance = startPoint.distanceTo(endPoint);

                    String locationHistoryArrayString = utilities.getLocationRouteHistory();
                    Map<String, String> params = new HashMap<>();
                    // "1" is sent while isAttend is false and "2" while it is true. The flag still
                    // holds its value from before the punch here, because it is flipped only in
                    // onResponse.
                    String in_out_status = "1";
                    if (isAttend) {
                        in_out_status = "2";
                    }

                    params.put("user_id", user_id);
                    params.put("in_out_status", in_out_status);
                    params.put("latitude", String.valueOf(lat));
                    params.put("longitude", String.valueOf(longitd));
                    params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                    params.put("differenceByAndroid", String.valueOf(distance));
                    params.put("locationHistoryString", locationHistoryArrayString);
                    return params;
                }
            };

            // The first attempt waits 25 s, and later attempts follow Volley's default retry count
            // and backoff multiplier.
            str.setRetryPolicy(new DefaultRetryPolicy(
                    25000, // initial timeout in millisec
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }
            requestQueue.add(str);
        } else {
            dialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. " +
                            "\nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).show();
        }
    }

    /**
     * Receives the location broadcast that refreshLocation registers for. It first cancels the
     * pending progress timeout so that the fallback in showDialog does not broadcast a second fix.
     * It submits an IN/OUT punch only when callAddInOutFunction was armed, and it always clears
     * the flag, so one armed click produces at most one submission.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                if (progressRunnable != null && pdCanceller != null)
                    pdCanceller.removeCallbacks(progressRunnable);

                if (callAddInOutFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The extras default to 0, and add_in_out_details treats 0 as having no
                    // location. Note that add_in_out_details checks the fields latitude and
                    // longitude, not these local values, before it posts.
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);
                    add_in_out_details(latitude, longitude);
                    callAddInOutFunction = false;
                } else {
                    callAddInOutFunction = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * This is a local, case-insensitive substring filter over the loaded rows on outlet name and
     * person. The search text is compared as given and is not lowercased here, so a query
     * containing capitals never matches. An empty result shows a toast and an empty list.
     */
    private void performSearch(String strSearchText) {
        if (arrayListPinLocation != null) {
            arrayListPinLocationFiltered.clear();
            for (int i = 0; i < arrayListPinLocation.size(); i++) {
                String fld_outlet_name = "";
                String fld_outlet_person = "";
                // toString() never returns null, so these checks always pass. A missing key throws
                // NullPointerException before the check is reached.
                if (arrayListPinLocation.get(i).get("fld_outlet_name").toString() != null) {
                    fld_outlet_name = arrayListPinLocation.get(i).get("fld_outlet_name").toString().trim().toLowerCase();
                }

                if (arrayListPinLocation.get(i).get("fld_outlet_person").toString() != null) {
                    fld_outlet_person = arrayListPinLocation.get(i).get("fld_outlet_person").toString().trim().toLowerCase();
                }

                if (fld_outlet_name.contains(strSearchText) || fld_outlet_person.contains(strSearchText)) {
                    arrayListPinLocationFiltered.add(arrayListPinLocation.get(i));
                }
            }
        }

        if (arrayListPinLocationFiltered.size() == 0) {
            Toast.makeText(getActivity(), "No Dealer Found.!", Toast.LENGTH_SHORT).show();
            mAdapter = new Outlet_Details_Adapter(arrayListPinLocationFiltered);
            rv_pin_location.setAdapter(mAdapter);
        } else {
            mAdapter = new Outlet_Details_Adapter(arrayListPinLocationFiltered);
            rv_pin_location.setAdapter(mAdapter);
        }
    }

    /**
     * Fetches one page of nearby outlets for the current position. startLimit 0 means a fresh
     * load, and any other value appends the next page.
     */
    private void get_outlet_details(final String strSearchText) {
        getLocation();
        // Only a fresh load needs a location: with no fix it shows the location dialog and sends
        // nothing. Later pages are sent even if the coordinates are 0. Note that pbDealer is made
        // visible before this early return and is left showing.
        if (startLimit == 0) {
            pbDealer.setVisibility(View.VISIBLE);
            if (latitude == 0 || longitude == 0) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle("Unable to get Current Location.!")
                        .setMessage("Please check your GPS connection, Internet connection or Location Permissions. " +
                                "\nAllow all permissions then restart application and Try Again..!")
                        .setCancelable(false)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                }).show();
                return;
            }
        } else {
            pbDealer.setVisibility(View.VISIBLE);
        }

        StringRequest str = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getNearByOutlets",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A first-page response replaces both lists. Later pages append to
                        // arrayListPinLocation.
                        if (startLimit == 0) {
                            pbDealer.setVisibility(View.GONE);
                            arrayListPinLocation.clear();
                            arrayListPinLocationFiltered.clear();
                        } else {
                            pbDealer.setVisibility(View.GONE);
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, Object> map = new HashMap<>();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                map.put("fld_outlet_id", jsonObject.getString("fld_outlet_id"));
                                map.put("fld_outlet_name", jsonObject.getString("fld_outlet_name"));
                                map.put("fld_outlet_person", jsonObject.getString("fld_outlet_person"));
                                map.put("fld_fertilizer_licence", jsonObject.getString("fld_fertilizer_licence"));
                                map.put("fld_outletper_mobile", jsonObject.getString("fld_outletper_mobile"));
                                map.put("fld_outlet_mobile", jsonObject.getString("fld_outlet_mobile"));
                                map.put("fld_outletper_email", jsonObject.getString("fld_outletper_email"));
                                map.put("fld_pesticides_licence", jsonObject.getString("fld_pesticides_licence"));
                                map.put("fld_outlet_address", jsonObject.getString("fld_outlet_address"));
                                map.put("fld_outlet_state", jsonObject.getString("fld_outlet_state"));
                                map.put("fld_outlet_district", jsonObject.getString("fld_outlet_district"));
                                map.put("fld_outlet_taluka", jsonObject.getString("fld_outlet_taluka"));
                                map.put("fld_outlet_city", jsonObject.getString("fld_outlet_city"));
                                map.put("fld_remark", jsonObject.getString("fld_remark"));
                                map.put("fld_latitude", jsonObject.getString("fld_latitude"));
                                map.put("fld_longitude", jsonObject.getString("fld_longitude"));
                                map.put("fld_dist_name", jsonObject.getString("fld_dist_name"));
                                map.put("fld_name", jsonObject.getString("fld_name"));
                                map.put("definedRadius", jsonObject.getString("definedRadius"));
                                map.put("outletDistance", jsonObject.getString("outletDistance"));
                                map.put("fld_gst_no", jsonObject.getString("fld_gst_no"));
                                arrayListPinLocation.add(map);
                            }
                            // This size check is on the whole accumulated list, not just this
                            // page. An empty later page shows the "No Match" toast while the
                            // earlier rows stay visible.
                            if (arrayListPinLocation.size() > 0) {
                                pbDealer.setVisibility(View.GONE);
                                // notifyDataSetChanged has an effect only if mAdapter is still
                                // bound to arrayListPinLocation. After a local filter or a reset
                                // in the text watcher, the new adapter holds whatever list it was
                                // built with.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                if (startLimit == 0) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors on later pages are silent, and a failed page is not retried. startLimit
                // has already moved on.
                if (startLimit == 0) {
                    pbDealer.setVisibility(View.GONE);
                    ClassGlobal.showResponseError(getActivity(), error, null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("type", type);
                params.put("startLimit", String.valueOf(startLimit));
                params.put("searchText", strSearchText);
                // Every request parameter, including user_id and the coordinates, is written to
                // the error log.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    Log.e("TAG", "Key : " + entry.getKey() + " : " + entry.getValue());
                }
                return params;
            }
        };

        str.setRetryPolicy(new DefaultRetryPolicy(
                25000, // initial timeout in millisec
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // All calls share the fragment's RequestQueue. The one-minute cancel below reaches only
        // this request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        str.setTag("PinLocation");
        requestQueue.add(str);

        // Give up on the request after one minute
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (requestQueue != null) {
                            str.cancel();
                            // The toast appears only if the shared progress dialog is still
                            // showing after 60 s. This request, if still pending, is cancelled
                            // silently.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                Toast.makeText(getContext(), "Please Try Again..!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                60000);
    }

    /**
     * Opens the add-outlet screen only when GPS is on and fine or coarse location is granted. With
     * GPS off it first tries enableGps with request_id. If that returns false, it offers the
     * system location settings instead.
     */
    public void openPinLocationFragment(
            final Fragment fragment,
            final int request_id) {
        try {
            final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (!Act_Home.getLocationUsingGoogleApi.enableGps(getActivity(), request_id)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

                    new AlertDialog.Builder(getActivity())
                            .setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    }).show();
                } else {
                    Bundle b = new Bundle();
                    b.putString("type", type);
                    // "no" marks a new outlet. The list's edit button passes "yes" along with the
                    // outlet's fields.
                    b.putString("is_update", "no");
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragment.setArguments(b);
                    FragmentTransaction fts = fragmentManager.beginTransaction();
                    fts.replace(R.id.content_frame, fragment);
                    fts.addToBackStack(null);
                    fts.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter binds a list by reference. Rows read their values through toString(), so a row
     * map missing any expected key throws NullPointerException while binding or on click.
     */
    class Outlet_Details_Adapter extends RecyclerView.Adapter<MyViewHolder> {
        ArrayList<HashMap<String, Object>> MyArrList_pin_location;

        public Outlet_Details_Adapter(ArrayList<HashMap<String, Object>> MyArrList_pin_location) {
            this.MyArrList_pin_location = MyArrList_pin_location;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.list_item_pin_location, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            String fld_outlet_name = MyArrList_pin_location.get(position).get("fld_outlet_name").toString();
            String fld_outlet_person = MyArrList_pin_location.get(position).get("fld_outlet_person").toString();
            String fld_outlet_city = MyArrList_pin_location.get(position).get("fld_outlet_city").toString();
            String fld_name = MyArrList_pin_location.get(position).get("fld_name").toString();
            String definedRadius = MyArrList_pin_location.get(position).get("definedRadius").toString();
            String outletDistance = MyArrList_pin_location.get(position).get("outletDistance").toString();
            double defineRadius = 0;
            double distance = 0;
            // An unparsable radius or distance leaves both values at 0. The comparison below then
            // treats 0 >= 0 as in range, and the remark action is enabled.
            try {
                defineRadius = Double.parseDouble(definedRadius);
                distance = Double.parseDouble(outletDistance);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            holder.tv_owner.setText(fld_outlet_person);
            holder.tv_name.setText(fld_outlet_name);
            holder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fld_outlet_id = MyArrList_pin_location.get(position).get("fld_outlet_id").toString();
                    String fld_outlet_name = MyArrList_pin_location.get(position).get("fld_outlet_name").toString();
                    String fld_outlet_person = MyArrList_pin_location.get(position).get("fld_outlet_person").toString();
                    String fld_fertilizer_licence = MyArrList_pin_location.get(position).get("fld_fertilizer_licence").toString();
                    String fld_outletper_mobile = MyArrList_pin_location.get(position).get("fld_outletper_mobile").toString();
                    String fld_outlet_mobile = MyArrList_pin_location.get(position).get("fld_outlet_mobile").toString();
                    String fld_outletper_email = MyArrList_pin_location.get(position).get("fld_outletper_email").toString();
                    String fld_pesticides_licence = MyArrList_pin_location.get(position).get("fld_pesticides_licence").toString();
                    String fld_outlet_address = MyArrList_pin_location.get(position).get("fld_outlet_address").toString();
                    String fld_outlet_state = MyArrList_pin_location.get(position).get("fld_outlet_state").toString();
                    String fld_outlet_district = MyArrList_pin_location.get(position).get("fld_outlet_district").toString();
                    String fld_outlet_taluka = MyArrList_pin_location.get(position).get("fld_outlet_taluka").toString();
                    String fld_outlet_city = MyArrList_pin_location.get(position).get("fld_outlet_city").toString();
                    String fld_remark = MyArrList_pin_location.get(position).get("fld_remark").toString();
                    String fld_latitude = MyArrList_pin_location.get(position).get("fld_latitude").toString();
                    String fld_longitude = MyArrList_pin_location.get(position).get("fld_longitude").toString();
                    String fld_dist_name = MyArrList_pin_location.get(position).get("fld_dist_name").toString();
                    String fld_name = MyArrList_pin_location.get(position).get("fld_name").toString();
                    String fld_gst_no = MyArrList_pin_location.get(position).get("fld_gst_no").toString();
                    Bundle bundle = new Bundle();
                    bundle.putString("fld_outlet_id", fld_outlet_id);
                    bundle.putString("fld_outlet_name", fld_outlet_name);
                    bundle.putString("fld_outlet_person", fld_outlet_person);
                    bundle.putString("fld_fertilizer_licence", fld_fertilizer_licence);
                    bundle.putString("fld_outletper_mobile", fld_outletper_mobile);
                    bundle.putString("fld_outlet_mobile", fld_outlet_mobile);
                    bundle.putString("fld_outletper_email", fld_outletper_email);
                    bundle.putString("fld_pesticides_licence", fld_pesticides_licence);
                    bundle.putString("fld_outlet_address", fld_outlet_address);
                    bundle.putString("fld_outlet_state", fld_outlet_state);
                    bundle.putString("fld_outlet_district", fld_outlet_district);
                    bundle.putString("fld_outlet_taluka", fld_outlet_taluka);
                    bundle.putString("fld_outlet_city", fld_outlet_city);
                    bundle.putString("fld_remark", fld_remark);
                    bundle.putString("fld_latitude", fld_latitude);
                    bundle.putString("fld_longitude", fld_longitude);
                    bundle.putString("fld_dist_name", fld_dist_name);
                    bundle.putString("fld_name", fld_name);
                    bundle.putString("is_update", "yes");
                    bundle.putString("fld_gst_no", fld_gst_no);
                    bundle.putString("type", type);
                    isAttend = prefs.getBoolean("isAttend", false); // the punch may have changed since the list opened
                    if (isAttend) {
                        final Fragment fragment = new Fragment_Outlet_Details();
                        fragment.setArguments(bundle);

                        FragmentTransaction fts = getActivity().getSupportFragmentManager().beginTransaction();
                        // add, not replace: this list stays underneath the detail screen, which
                        // openPinLocationFragment replaces instead.
                        fts.add(R.id.content_frame, fragment);
                        fts.addToBackStack(null);
                        fts.commit();
                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        callAddInOutFunction = true;
                                        actHome.showCustomSelfieDialog(true);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:

                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Currently You don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                .setNegativeButton("Later", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                    }
                }
            });

            // A remark can be added only when the server-reported outlet distance is within
            // definedRadius. For example, a radius of 100 and a distance of 80 show the pin and
            // enable the remark action.
            if (defineRadius >= distance) {
                holder.imgPinLocation.setVisibility(View.VISIBLE);
                holder.ll_add_remark.setClickable(true);
                holder.ll_add_remark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isAttend = prefs.getBoolean("isAttend", false); // the punch may have changed since the list opened
                        if (isAttend) {
                            if (latitude != 0 && longitude != 0) {
                                String fld_outlet_id = MyArrList_pin_location.get(position).get("fld_outlet_id").toString();
                                Bundle bundle = new Bundle();
                                bundle.putString("outlet_id", fld_outlet_id);
                                bundle.putDouble("latitude", latitude);
                                bundle.putDouble("longitude", longitude);
                                final Fragment fragment = new Fragment_Add_Remark();
                                fragment.setArguments(bundle);
                                FragmentTransaction fts = getActivity().getSupportFragmentManager().beginTransaction();
                                fts.add(R.id.content_frame, fragment);
                                fts.addToBackStack(null);
                                fts.commit();
                            } else {
                                Toast.makeText(getActivity(), "Please check your GPS connection and try again..!", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            callAddInOutFunction = true;
                                            actHome.showCustomSelfieDialog(true);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:

                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Currently You don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                    .setNegativeButton("Later", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                        }
                    }
                });
            } else {
                holder.imgPinLocation.setVisibility(View.GONE);
                // setClickable(false) does not remove a listener set earlier on this holder.
                // getItemViewType returning the position gives each row its own view type, which
                // makes holder reuse across rows unlikely.
                holder.ll_add_remark.setClickable(false);
            }
        }

        @Override
        public int getItemCount() {
            return (MyArrList_pin_location != null) ? MyArrList_pin_location.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // A distinct view type per position effectively turns off ViewHolder recycling between
            // rows. This matters for the remark listener above, which is set only on the in-range
            // branch.
            return position;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPinLocation;
        TextView tv_owner, tv_name;
        LinearLayout ll_edit, ll_add_remark;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgPinLocation = itemView.findViewById(R.id.imgPinLocation);
            tv_owner = itemView.findViewById(R.id.tv_owner);
            tv_name = itemView.findViewById(R.id.tv_name);
            ll_edit = itemView.findViewById(R.id.ll_edit);
            ll_add_remark = itemView.findViewById(R.id.ll_add_remark);
        }
    }

    /**
     * Resolves latitude and longitude in order: the shared Google-API locator, then a second
     * attempt at it, then the "currentLatitude"/"currentLongitude" strings saved in preferences.
     * Each step runs only while a coordinate is still 0. It also replaces the shared gpsTracker on
     * every call. When no fix is available, it creates a new locator instance, so the next call
     * can get a fix.
     */
    public void getLocation() {
        Act_Home.gpsTracker = new GPSTracker(getActivity());
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            this.latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            this.longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        if (this.latitude == 0 || this.longitude == 0) {
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                this.latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                this.longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }

        // Fall back to the last location stored in preferences
        if (this.latitude == 0 || this.longitude == 0) {
            SharedPreferences pref = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
            String lati = pref.getString("currentLatitude", "0");
            String lngi = pref.getString("currentLongitude", "0");
            // A blank saved string becomes 0.0. A non-numeric value throws NumberFormatException.
            this.latitude = lati.trim().length() > 0 ? Double.parseDouble(lati) : 0.0;
            this.longitude = lngi.trim().length() > 0 ? Double.parseDouble(lngi) : 0.0;
        }
    }

    /**
     * Shows a blocking dialog and arms a fallback. After locationTryTimeout seconds (30 by
     * default), if the dialog is still up, it takes whatever getLocation finds and broadcasts it
     * itself. The receiver cancels this fallback when a real fix arrives first.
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
        pdCanceller.postDelayed(progressRunnable, (locationTryTimeout * 1000));
    }

    /**
     * The receiver must be registered before updates are requested, so the broadcast is not
     * missed. The counters are reset so that the locator starts a new counting cycle. On API level
     * O and later, the receiver is registered as not exported.
     */
    private void refreshLocation() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        showDialog();
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();
    }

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
