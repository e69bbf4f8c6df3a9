/*
 * Shows the user's farmers in a paged list fetched from the server, with a text search, and opens
 * the registration, edit and remark screens from it. init wires the views and listeners and loads
 * the first page. getFarmerList sends user_id, startLimit and searchText, then either replaces the
 * list (startLimit 0) or appends to it. The search watcher and the scroll listener both drive
 * getFarmerList through the shared fields startLimit, isAutoCompleteTextSearched and searchedText,
 * and the adapter draws the same farmerDetailsList instance that getFarmerList fills. Add, edit
 * and remark each require the IN-punch flag from preferences, and remark also needs a nonzero
 * location from getLocation.
 */
package com.selnoren.making;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.FarmerDetails;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.GetLocationUsingGoogleApi;
import com.selnoren.utils.MyRetrofit;
import com.selnoren.utils.My_AutoCompleteTextView;
import com.selnoren.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentEditFarmer extends Fragment {
    /**
     * Request code handed to the location helper's enableGps when Add is tapped while the GPS
     * provider is off.
     */
    public static final int REQUEST_ID = 222;

    SharedPreferences prefs;
    RecyclerView recyclerView;
    TextView btnAddFarmer;
    /**
     * One list instance is shared with the adapter; getFarmerList clears and appends to it in
     * place, so the adapter sees the change once notifyDataSetChanged runs.
     */
    private List<FarmerDetails> farmerDetailsList;

    RecycleFarmerAdapter farmerAdapter;
    RecyclerView.LayoutManager layoutManager;

    ClassConnectionDetector cd;
    /**
     * Zero in either coordinate means no fix yet; the remark action refuses to open until both are
     * nonzero.
     */
    double latitude, longitude;
    private View myview;
    My_AutoCompleteTextView atv_farmer_name;
    ImageView imgRefresh;
    ProgressBar pbFarmer;
    /**
     * Set true when the user picks IN in a punch dialog, and false just before Add opens
     * registration with a punch already done.
     */
    boolean callAddInOutFunction = false;
    String user_id, user_name;
    /**
     * Read only in onCreateView, so a punch made later takes effect here when the view is created
     * again.
     */
    boolean isAttend;

    /**
     * Row offset sent to the server. Zero means the response replaces the list; each further page
     * adds 20.
     */
    private long startLimit = 0;
    /**
     * True once a search of three or more characters has been scheduled. It keeps afterTextChanged
     * working when the box is emptied, so the unfiltered list is loaded again.
     */
    boolean isAutoCompleteTextSearched = false;
    /**
     * Text of the last search sent, reused for later pages while a search is active.
     */
    String searchedText = "";
    ImageView ivFragmentHeader;
    boolean is_login;
    TextView tvHeaderText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_edti_farmer, container, false);
        // Preferences are read before init because the listeners and the first request use user_id
        // and isAttend; a missing user_id is sent as an empty string.
        prefs = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        isAttend = prefs.getBoolean("isAttend", false);
        // Tries to get a fix early; init calls getLocation again before the first load.
        getLocation();
        init();
        Log.e("FragmentEditFarmer", "FragmentEditFarmer");
        return myview;
    }

    /**
     * Must run after myview is inflated, since every view is looked up from it. If the device is
     * online, it ends by loading page zero with no search text.
     */
    public void init() {
        cd = new ClassConnectionDetector(getActivity());
        btnAddFarmer = myview.findViewById(R.id.btnAddFarmer);
        atv_farmer_name = myview.findViewById(R.id.atv_dealer_name);
        farmerDetailsList = new ArrayList<>();
        imgRefresh = myview.findViewById(R.id.imgRefresh);
        recyclerView = myview.findViewById(R.id.recycleFarmer);
        pbFarmer = myview.findViewById(R.id.pbFarmer);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the fragment's list itself, not a copy, so later clear and addAll calls
        // show up in it.
        farmerAdapter = new RecycleFarmerAdapter(getActivity(), farmerDetailsList);
        recyclerView.setAdapter(farmerAdapter);
        btnAddFarmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a farmer needs an IN punch; without one the user is offered the selfie
                // punch instead.
                if (isAttend) {
                    callAddInOutFunction = false;
                    // openPinLocationFragment checks GPS and location permission before it swaps
                    // in the registration screen.
                    openPinLocationFragment(new Fragment_Farmer_Registration(), REQUEST_ID);
                } else {
                    // Only the positive button does anything. It flags the punch and asks the host
                    // activity, which must be Act_Home for the cast, to show the selfie dialog;
                    // Later just closes.
                    DialogInterface.OnClickListener onPunchClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                callAddInOutFunction = true;
                                ((Act_Home) getActivity()).showCustomSelfieDialog(true);
                            }
                        }
                    };
                    // This dialog can be closed with back or an outside touch, unlike the ones on
                    // the list rows.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("Currently you don't have done IN Punch, Do it Now?")
                            .setPositiveButton("IN", onPunchClick)
                            .setNegativeButton("Later", onPunchClick)
                            .setCancelable(true)
                            .setTitle("Exit").show();
                }
            }
        });

        // Debounces typing in the search box and turns the settled text into a first-page request.
        atv_farmer_name.addTextChangedListener(new TextWatcher() {
            private final long DELAY = 50;
            // Each change cancels this timer and replaces it, because a cancelled Timer cannot
            // schedule again.
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // && binds tighter than ||, so this runs when the box has text or when a search is
                // active. Example: after searching "abc", clearing the box gives length 0 but the
                // flag is true, so the unfiltered reload below still runs.
                if (s != null && s.length() > 0 || isAutoCompleteTextSearched) {
                    try {
                        // Reads the view and trims it, so input of only spaces counts as empty.
                        final String strSearchText = atv_farmer_name.getText().toString().trim();
                        // restart the debounce timer on every change
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            // TimerTask runs on the timer's own thread, so view
                                            // changes are posted to the UI thread. If the fragment
                                            // is detached, getActivity returns null and the catch
                                            // below handles the failure.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imgRefresh.setVisibility(View.GONE);
                                                    // Only searches of three or more characters go to
                                                    // the server, also when the last search found no
                                                    // rows. One or two characters do nothing, and the
                                                    // current rows stay.
                                                    if (strSearchText.length() > 2) {
                                                        // Resetting the offset makes the response replace
                                                        // the rows instead of appending to them.
                                                        startLimit = 0;
                                                        isAutoCompleteTextSearched = true;
                                                        // Created inside the UI-thread runnable, so the
                                                        // Handler is bound to the main looper and the
                                                        // delayed request runs there.
                                                        final Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Utilities.dismissProgressDialog();
                                                                // Stored before the request so that scrolling asks
                                                                // for further pages of the same search.
                                                                searchedText = strSearchText;
                                                                getFarmerList(strSearchText);
                                                            }
                                                        }, 2000);
                                                    } else {
                                                        // Only an empty box clears the search: it shows the
                                                        // refresh icon, drops the flag and reloads page zero
                                                        // with empty text.
                                                        if (strSearchText.length() == 0) {
                                                            imgRefresh.setVisibility(View.VISIBLE);
                                                            startLimit = 0;
                                                            isAutoCompleteTextSearched = false;
                                                            final Handler handler = new Handler();
                                                            handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Utilities.dismissProgressDialog();
                                                                    getFarmerList(strSearchText);
                                                                }
                                                            }, 2000);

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
            }
        });
        // Refresh zeroes the coordinates so that getLocation cannot keep an old fix, then reloads
        // the unfiltered first page. Offline, only the location is refreshed.
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                latitude = 0.0;
                longitude = 0.0;
                getLocation();
                // Offline, the current rows stay and nothing is requested.
                if (cd.isConnectingToInternet()) {
                    startLimit = 0;
                    getFarmerList("");
                }
            }
        });
        // Loads the next page when the last row comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isDragging = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // findFirstVisibleItemPosition returns -1 when no row is laid out, and the check
                // below skips that case.
                int firstVisibleItemPosition = ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
                // Example: 8 visible rows starting at position 12 reach 20, which is the total of
                // 20 rows, so the end is on screen.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                    // Pages are 20 rows. Only a list that holds every page asked for so far, the
                    // last one full, asks for more. After 40 rows are loaded, startLimit moves
                    // from 20 to 40. While a page is on its way, or after a short last page,
                    // further scroll events ask for nothing.
                    if (farmerDetailsList.size() >= startLimit + 20) {
                        startLimit = startLimit + 20;
                        // While a search is showing, the text it was sent with goes with the next
                        // page, so scrolling appends only matching rows.
                        getFarmerList(isAutoCompleteTextSearched ? searchedText : "");
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isDragging = false;
                } else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    isDragging = true;
                } else if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    isDragging = false;
                }
            }
        });

        // First load on creation, skipped when there is no connection.
        if (cd.isConnectingToInternet()) {
            getLocation();
            getFarmerList("");
        }
    }

    /**
     * Binds each farmer to a row with an edit and a remark action, both gated on the IN punch.
     */
    private class RecycleFarmerAdapter extends RecyclerView.Adapter<ViewHolder> {
        Context context;
        List<FarmerDetails> farmerDetailsList;

        public RecycleFarmerAdapter(Context context, List<FarmerDetails> farmerDetailsArrayList) {
            this.context = context;
            this.farmerDetailsList = farmerDetailsArrayList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.xml_edit_farmer_row, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            // The click listeners capture this position and look the farmer up again when clicked.
            final FarmerDetails farmerDetails = farmerDetailsList.get(position);

            holder.tvFarmerName.setText(farmerDetails.getFld_farmer_name());

            holder.llFarmerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing needs an IN punch (isAttend from preferences). Without it, the
                    // dialog's IN opens the selfie punch.
                    if (isAttend) {
                        // Registration gets the whole farmer as a Parcelable under "list", with
                        // "is_update" set to "yes".
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("list", farmerDetailsList.get(position));
                        bundle.putString("is_update", "yes");
                        // replace with addToBackStack destroys this view. On back, onCreateView
                        // and init run again and request startLimit, so resetting it here makes
                        // that reload start at page zero.
                        startLimit = 0;
                        Fragment fragment = new Fragment_Farmer_Registration();
                        fragment.setArguments(bundle);
                        // Clearing the box fires the text watcher, which reloads the unfiltered
                        // list only if a search was active.
                        atv_farmer_name.setText("");
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else {
                        DialogInterface.OnClickListener onPunchClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    callAddInOutFunction = true;
                                    ((Act_Home) getActivity()).showCustomSelfieDialog(true);
                                }
                            }
                        };
                        // Not cancelable, so only IN or Later closes it.
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                getActivity()).setMessage("Currently You don't have done IN Punch, Do it Now?")
                                .setPositiveButton("IN", onPunchClick)
                                .setNegativeButton("Later", onPunchClick)
                                .setCancelable(false)
                                .setTitle("Exit").show();
                    }
                }
            });

            holder.ll_add_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAttend) {
                        // Coordinates come from the last getLocation call (creation, init or
                        // refresh); without both, a toast asks the user to check GPS.
                        if (latitude != 0 && longitude != 0) {
                            String id = farmerDetailsList.get(position).getFarmerId();
                            Bundle bundle = new Bundle();
                            bundle.putString("farmer_id", id);
                            bundle.putDouble("latitude", latitude);
                            bundle.putDouble("longitude", longitude);
                            Fragment fragment = new FragmentAddRemarkFarmer();
                            fragment.setArguments(bundle);
                            atv_farmer_name.setText("");
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // add, not replace, keeps this list and its view under the remark
                            // screen, so going back does not reload it.
                            fragmentTransaction.add(R.id.content_frame, fragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        } else {
                            Toast.makeText(getActivity(), "Please check your GPS connection and try again..!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        DialogInterface.OnClickListener onPunchClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    callAddInOutFunction = true;
                                    ((Act_Home) getActivity()).showCustomSelfieDialog(true);
                                }
                            }
                        };
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                getActivity()).setMessage("Currently You don't have done IN Punch, Do it Now?")
                                .setPositiveButton("IN", onPunchClick)
                                .setNegativeButton("Later", onPunchClick)
                                .setCancelable(false)
                                .setTitle("Exit").show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return farmerDetailsList.size();
        }
    }

    /**
     * Holds the row's views, found once when the row is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPinLocation;
        TextView tvFarmerName;

        LinearLayout llFarmerEdit,ll_add_remark;

        ViewHolder(View itemView) {
            super(itemView);
            imgPinLocation = itemView.findViewById(R.id.imgPinLocation);
            tvFarmerName = itemView.findViewById(R.id.tv_name);
            llFarmerEdit = itemView.findViewById(R.id.ll_edit);
            ll_add_remark = itemView.findViewById(R.id.ll_add_remark);
        }
    }

    /**
     * Requests one page for the current startLimit and search text. The callback reads startLimit
     * again when the response arrives, so page zero clears the list and later pages append.
     */
    public void getFarmerList(String strSearchText) {
        try {
            if (startLimit == 0) {
                pbFarmer.setVisibility(View.VISIBLE);
            } else {
                pbFarmer.setVisibility(View.VISIBLE);
            }
            // Form fields for the farmer-list call: user id, row offset and search text (empty for
            // no filter).
            Map<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("startLimit", String.valueOf(startLimit));
            params.put("searchText", strSearchText);
            // Logs each request parameter under the tag TAG.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                Log.e("TAG", "Key : " + entry.getKey() + " : " + entry.getValue());
            }
            // enqueue runs the call off the main thread and delivers the callbacks on the main
            // thread, where the views below are updated.
            MyRetrofit.getRetrofitAPI().getFramerList(params)
                    .enqueue(new Callback<BaseRetroResponse<List<FarmerDetails>>>() {
                        @Override
                        public void onResponse(@NonNull Call<BaseRetroResponse<List<FarmerDetails>>> call, @NonNull Response<BaseRetroResponse<List<FarmerDetails>>> response) {
                            // Drops responses that arrive after the fragment is detached, since
                            // the code below needs getActivity and the views.
                            if (!isAdded()) return;
                            // Page zero empties the list before adding, so a new search or a
                            // refresh replaces the old rows.
                            if (startLimit == 0) {
                                pbFarmer.setVisibility(View.GONE);
                                farmerDetailsList.clear();
                            } else {
                                pbFarmer.setVisibility(View.GONE);
                            }
                            // Only HTTP 200 is treated as data. Other codes show a toast for page
                            // zero only and are silent for later pages.
                            if (response.code() == 200) {
                                if (response.body() != null) {
                                    // Closes the keyboard and any progress dialog once results are
                                    // in.
                                    ClassGlobal.hideKeyboard(getActivity());
                                    Utilities.dismissProgressDialog();
                                    // Both branches add the result. An empty result on a later
                                    // page leaves the list unchanged, and the size check in the
                                    // scroll listener then requests no further pages.
                                    if (response.body().getResult().size() > 0) {
                                        farmerDetailsList.addAll(response.body().getResult());
                                        farmerAdapter.notifyDataSetChanged();
                                        pbFarmer.setVisibility(View.GONE);
                                    } else {
                                        farmerDetailsList.addAll(response.body().getResult());
                                        farmerAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // With no body on page zero, the list was already cleared
                                    // above, so this notify shows it empty.
                                    if (startLimit == 0) {
                                        farmerAdapter.notifyDataSetChanged();
                                    }
                                    Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (startLimit == 0) {
                                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        // Network failures are reported only for page zero; failed later pages are
                        // silent.
                        @Override
                        public void onFailure(@NonNull Call<BaseRetroResponse<List<FarmerDetails>>> call, @NonNull Throwable t) {
                            if (startLimit == 0) {
                                pbFarmer.setVisibility(View.GONE);
                                ClassGlobal.showResponseError(getActivity(), t, null);
                            }
                        }
                    });
        } catch (Exception e) {
            // Errors while building or sending the request hide the bar only for page zero.
            if (startLimit == 0) {
                pbFarmer.setVisibility(View.GONE);
            }
            e.printStackTrace();
        }
    }

    /**
     * Opens the given fragment only when the GPS provider is on and fine or coarse location
     * permission is granted; otherwise it asks the user to turn GPS on or grant permission.
     */
    public void openPinLocationFragment(Fragment fragment, int requestId) {
        try {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // First asks the shared location helper to enable GPS with this request code; the
                // manual dialog appears only when enableGps returns false.
                if (!Act_Home.getLocationUsingGoogleApi.enableGps(getActivity(), requestId)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder
                            .setMessage("Your GPS seems to be disabled, do you want to enable it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    // Yes sends the user to the system location settings; the
                                    // fragment is not opened from this path.
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // Either permission is enough. The offset is reset so that the list reloads from
                // page zero when the user comes back.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    startLimit = 0;
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                } else {
                    // Ok only closes the dialog; the user has to grant permission in settings and
                    // tap again.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the latitude and longitude from the static helper on Act_Home. When that helper has
     * no usable location, it is replaced with a new one and the fields keep their old values.
     */
    public void getLocation() {
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            // Replaces the shared instance on Act_Home, so other screens that use it get the new
            // helper too.
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
        // Runs a second attempt when either coordinate is still zero, reading from the helper that
        // may have just been created.
        if (latitude == 0.0 || longitude == 0.0) {
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        // Calls the ClassGlobal resume hook with the activity before super; onPause calls the
        // matching hook.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

}
