/*
 * Runs the login screen: it checks the typed username and password, posts them with device details
 * to the server's login endpoint, and on a "success" status saves the returned user and location
 * settings to private preferences, then opens Act_Home. onCreateView wires the views, asks for any
 * missing runtime permissions and builds the mobileInfo string, so that string is ready before the
 * button can be pressed. The button runs sign_up, which checks the input and the connection, locks
 * the button and calls loginWithRetrofit; that call's callbacks unlock the button and branch on
 * the returned status. LoginUser holds an equivalent Volley request with its own progress dialog
 * and a request queue created on first use, which onDestroy stops.
 */
package com.selnoren.making;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.BaseRetrofitResponse;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.GetLocationUsingGoogleApi;
import com.selnoren.utils.MyRetrofit;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class Fragment_Login extends Fragment {
    View rootView;
    ClassConnectionDetector cd;
    LinearLayout xml_login;
    EditText et_password,
            et_username;
    Button btn_sign_up;
    /**
     * Trimmed copies of the two inputs, set by sign_up and read later by both request builders, so
     * they must be filled before either login call runs.
     */
    String str_username,
            str_password;
    ProgressBar pbView;

    ArrayList<HashMap<String, Object>> MyArrList_Login;

    ProgressDialog dialog;

    /**
     * Request code sent with the combined permission request so the result callback can tell it
     * apart.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Pieces of the device description filled by getMobileInfo; each starts empty and stays empty
     * if its lookup throws, so a failed piece simply drops out of mobileInfo.
     */
    private String mobileInfo = "", model = "", apkVersion = "", apiVersion = "", sdkVersion = "", firebaseToken = "";
    /**
     * Settings.Secure.ANDROID_ID of the device, sent under the macAddress key only when it is
     * non-empty.
     */
    String androidId = "";
    /**
     * Created on first use by LoginUser and stopped in onDestroy; stays null if that path never
     * runs.
     */
    private RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.xml_login, container, false);

        cd = new ClassConnectionDetector(getActivity());
        MyArrList_Login = new ArrayList<HashMap<String, Object>>();
        init();

        // getMobileInfo runs here, synchronously during view creation, so mobileInfo is already
        // built before any click can start a login.
        allowPermissions();
        getMobileInfo();

        return rootView;
    }

    private void init() {

        xml_login = rootView.findViewById(R.id.xml_login);
        et_password = rootView.findViewById(R.id.etUserPassword);
        et_username = rootView.findViewById(R.id.etUserName);
        btn_sign_up = rootView.findViewById(R.id.btn_sign_up);
        pbView = rootView.findViewById(R.id.pbView);

        // Read each time the view is created; it may be null or empty, which both request builders
        // check before adding it.
        androidId = Settings.Secure.getString(
                getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        btn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_up();
            }
        });
    }

    public void sign_up() {

        str_username = et_username.getText().toString().trim();
        str_password = et_password.getText().toString().trim();

        // Checks run in order, so an empty username is reported even when the password is also
        // empty; both values are trimmed first, so input of only spaces counts as empty.
        if (str_username.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Username", Toast.LENGTH_LONG).show();
        } else if (str_password.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Password", Toast.LENGTH_LONG).show();
        } else if (cd.isConnectingToInternet()) {

            // Shows progress and disables the button so a second tap can't start a parallel login;
            // each loginWithRetrofit callback that passes its isAdded check restores these states.
            pbView.setVisibility(View.VISIBLE);
            btn_sign_up.setFocusable(false);
            btn_sign_up.setClickable(false);
            btn_sign_up.setEnabled(false);
            loginWithRetrofit();

        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    /////////////////////////// WebService Login /////////////////////////////////
    private void LoginUser() {
        // The dialog can't be cancelled, so the user waits until one of the two listeners
        // dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "user_login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A callback can arrive after the fragment is detached, when getActivity
                        // would be null, so it returns early.
                        if (!isAdded()) return;
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Only "success" logs in; the other listed statuses show a toast, and
                            // any other status does nothing. A success reply missing a key throws
                            // JSONException, which is only printed.
                            if (status.equals("success")) {
                                String user_id = jsonObject.getString("user_id");
                                String user_name = jsonObject.getString("user_name");
                                String user_type = jsonObject.getString("user_type");
                                int minLocationRadius = jsonObject.getInt("minLocationRadius");
                                int minLocationCheckCount = jsonObject.getInt("minLocationCheckCount");
                                int locationTryTimeout = jsonObject.getInt("locationTryTimeout");
                                double lastLatitude = jsonObject.getDouble("lastLatitude");
                                double lastLongitude = jsonObject.getDouble("lastLongitude");

                                // Pushes the server thresholds into static fields shared with the
                                // location code, so they take effect in this process at once as
                                // well as being saved below.
                                GetLocationUsingGoogleApi.MIN_LOCATION_RADIUS = minLocationRadius;
                                GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT = minLocationCheckCount;

                                boolean isAttend = false;
                                String attendDateStr = "";
                                // On this path attend_date is set to today whenever the inPunch
                                // key exists, while isAttend becomes true only for the text "true"
                                // after trimming spaces.
                                if (jsonObject.has("inPunch")) {
                                    String inPunch = jsonObject.getString("inPunch");
                                    if (inPunch != null && inPunch.trim().equals("true")) {
                                        isAttend = true;
                                    }
                                    Calendar cal = Calendar.getInstance();
                                    // The pattern gives day-month-year with a two-digit day and
                                    // month and a four-digit year, in the device time zone.
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                    attendDateStr = sdf.format(cal.getTime());
                                }

                                // Private preferences file that the notifications screen also
                                // reads; is_login is written as lowercase yes and any stored
                                // user_password entry is removed.
                                SharedPreferences sp = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("user_id", user_id);
                                editor.putString("user_name", user_name);
                                editor.putString("user_type", user_type);
                                editor.putBoolean("isAttend", isAttend);
                                editor.putString("attend_date", attendDateStr);
                                editor.putString("is_login", "yes");
                                editor.remove("user_password");
                                editor.putInt("minLocationRadius", minLocationRadius);
                                editor.putInt("minLocationCheckCount", minLocationCheckCount);
                                editor.putInt("locationTryTimeout", locationTryTimeout);
                                // SharedPreferences has no double setter, so the coordinates are
                                // narrowed to float, which keeps about seven significant digits:
                                // 12.3456789 is stored as about 12.345679.
                                editor.putFloat("lastLatitude", (float) lastLatitude);
                                editor.putFloat("lastLongitude", (float) lastLongitude);
                                // commit writes synchronously, so the values are saved before
                                // Act_Home starts and can read them.
                                editor.commit();

                                Intent intent = new Intent(getActivity(), Act_Home.class);
                                startActivity(intent);
                                // Finishing the host activity takes the login screen off the back
                                // stack.
                                getActivity().finish();
                            } else if (status.equals("invalid_user")) {
                                Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("error")) {
                                Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("deactive_user")) {
                                Toast.makeText(getActivity(), "Account Activation is required by Admin.!!", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("user_already_login")) {
                                Toast.makeText(getActivity(), "Someone Already Logged In With These Credentials..!!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", str_username);
                params.put("password", str_password);
                params.put("mobileInfo", mobileInfo);
                // ANDROID_ID is sent under the macAddress key, and the key is left out when the id
                // is null or empty.
                if (androidId != null && !androidId.isEmpty()) {
                    params.put("macAddress", androidId);
                }
                return params;
            }
        };
        // Adding request to request queue
        postRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        // Under the retry policy above (50000 ms, one retry, multiplier 1.0), Volley adds timeout
        // times multiplier before retrying, so the retry waits 100000 ms. The queue is created
        // once and reused by later attempts.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(postRequest);
    }

    /**
     * Collects only the permissions not yet granted and asks for all of them in one system prompt;
     * when every permission is already granted, nothing is requested.
     */
    private void allowPermissions() {
        int callPhonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        int storagePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int storagePermission1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readSms = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS);
        int locationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int locationPermission2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (storagePermission1 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (readSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locationPermission2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // The request goes through the activity, so the result is delivered to the activity's
            // onRequestPermissionsResult rather than to this fragment.
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Builds mobileInfo from MODEL_, #APK_, #API_ and #OS_ parts joined with no separators; each
     * lookup has its own try block, so one failure doesn't stop the others.
     */
    public void getMobileInfo() {

        try {
            String manufacturer = Build.MANUFACTURER;
            String deviceModel = Build.MODEL;
            // Avoids repeating the maker: manufacturer Maker with model Maker X1 gives MODEL_Maker
            // X1, and with model X1 it gives the same text.
            if (deviceModel.startsWith(manufacturer)) {
                model = "MODEL_" + deviceModel;
            } else {
                model = "MODEL_" + manufacturer + " " + deviceModel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // versionName of this app's own package, read from PackageManager.
            apkVersion = "#APK_" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            apiVersion = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The token is kept in firebaseToken only; it is not part of mobileInfo.
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sdkVersion = "#OS_" + String.valueOf(android.os.Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The concatenation order fixes the layout the server receives: model first, then app
            // version, API level and OS release.
            mobileInfo = model + apkVersion + apiVersion + sdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrofit login called by sign_up; it sends the same fields as LoginUser, and Retrofit
     * delivers the callbacks on the main thread.
     */
    public void loginWithRetrofit() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", str_username);
        params.put("password", str_password);
        params.put("mobileInfo", mobileInfo);
        if (androidId != null && !androidId.isEmpty()) {
            params.put("macAddress", androidId);
        }

        // MyRetrofit supplies the API interface; enqueue runs the call in the background.
        Call<BaseRetrofitResponse> request = MyRetrofit.getRetrofitAPI().userLogin(params);
        request.enqueue(new Callback<BaseRetrofitResponse>() {
            @Override
            public void onResponse(Call<BaseRetrofitResponse> call, retrofit2.Response<BaseRetrofitResponse> response) {
                if (!isAdded()) return;

                // Hides progress and re-enables the button before branching, so every status,
                // including an unrecognised one, leaves the form usable again.
                pbView.setVisibility(View.GONE);
                btn_sign_up.setFocusable(true);
                btn_sign_up.setClickable(true);
                btn_sign_up.setEnabled(true);

                // A non-2xx reply or an empty body is reported as a poor connection and is not
                // parsed.
                if (response.isSuccessful() && response.body() != null) {

                    switch (response.body().getStatus()) {
                        case "success":
                            String user_id = response.body().getUserId();
                            String user_name = response.body().getUserName();
                            String user_type = response.body().getUserType();
                            // The numeric settings arrive as strings in the response model and are
                            // parsed to int and double here.
                            int minLocationRadius = Integer.parseInt(response.body().getMinLocationRadius());
                            int minLocationCheckCount = Integer.parseInt(response.body().getMinLocationCheckCount());
                            int locationTryTimeout = Integer.parseInt(response.body().getLocationTryTimeout());
                            double lastLatitude = Double.parseDouble(response.body().getLastLatitude());
                            double lastLongitude = Double.parseDouble(response.body().getLastLongitude());

                            GetLocationUsingGoogleApi.MIN_LOCATION_RADIUS = minLocationRadius;
                            GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT = minLocationCheckCount;

                            boolean isAttend = false;
                            String attendDateStr = "";
                            // On this path attend_date is set only when getInPunch is true, and
                            // isAttend is then always true because String.valueOf(true) is "true".
                            if (response.body().getInPunch()) {
                                String inPunch = String.valueOf(response.body().getInPunch());
                                if (inPunch != null && inPunch.trim().equals("true")) {
                                    isAttend = true;
                                }
                                Calendar cal = Calendar.getInstance();
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                attendDateStr = sdf.format(cal.getTime());
                            }

                            // Same file and keys as LoginUser, so both paths leave the same
                            // session state.
                            SharedPreferences sp = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("user_id", user_id);
                            editor.putString("user_name", user_name);
                            editor.putString("user_type", user_type);
                            editor.putBoolean("isAttend", isAttend);
                            editor.putString("attend_date", attendDateStr);
                            editor.putString("is_login", "yes");
                            editor.remove("user_password");
                            editor.putInt("minLocationRadius", minLocationRadius);
                            editor.putInt("minLocationCheckCount", minLocationCheckCount);
                            editor.putInt("locationTryTimeout", locationTryTimeout);
                            editor.putFloat("lastLatitude", (float) lastLatitude);
                            editor.putFloat("lastLongitude", (float) lastLongitude);
                            editor.commit();

                            Intent intent = new Intent(getActivity(), Act_Home.class);
                            startActivity(intent);
                            getActivity().finish();
                            break;
                        case "invalid_user":
                            Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                            break;
                        // "error" shows the same message as invalid_user.
                        case "error":
                            Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                            break;
                        case "deactive_user":
                            Toast.makeText(getActivity(), "Account Activation is required by Admin.!!", Toast.LENGTH_SHORT).show();
                            break;
                        case "user_already_login":
                            Toast.makeText(getActivity(), "Someone Already Logged In With These Credentials..!!", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    Toast.makeText(getActivity(), "Poor Internet Connection..!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseRetrofitResponse> call, Throwable t) {
                // Covers calls that produced no response at all; the button is unlocked the same
                // way, and ClassGlobal reports the throwable.
                if (!isAdded()) return;
                pbView.setVisibility(View.GONE);
                btn_sign_up.setFocusable(true);
                btn_sign_up.setClickable(true);
                btn_sign_up.setEnabled(true);
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });

    }

    @Override
    public void onResume() {
        // The ClassGlobal hook runs before super.onResume; onPause likewise calls its counterpart
        // before super.onPause.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the Volley dispatchers so a pending LoginUser request is not processed after
        // destruction; the Retrofit call is not on this queue and relies on its isAdded checks.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
