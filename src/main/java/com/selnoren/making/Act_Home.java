/*
 * Runs the main screen. A navigation drawer swaps the chosen screen into content_frame, and the
 * drawer header starts the attendance punch, which takes a selfie and posts it with the current
 * and previous punch locations and the stored route history. It also takes pictures for other
 * screens: openCamera or openImage prepares a file and remembers a key, onActivityResult fills
 * that file, and setImage uses the key to store the path in the static attachmentPath or
 * observationAttachmentPath holder and show it in the matching static image view. Those holders
 * and views must therefore be set before a picture is requested. Every activity result is also
 * passed on to the current fragments.
 */
package com.selnoren.making;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.AttachmentPath;
import com.selnoren.model.BaseRetrofitResponse;
import com.selnoren.model.ObservationAttachmentPath;
import com.selnoren.utils.GPSTracker;
import com.selnoren.utils.GetLocationUsingGoogleApi;
import com.selnoren.utils.MyRetrofit;
import com.selnoren.utils.SharedPref;
import com.selnoren.utils.SharedPreferencesGlobal;
import com.selnoren.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Act_Home extends AppCompatActivity {

    /**
     * Request codes for the camera and the gallery; every result is also passed to the fragments,
     * so any codes the fragments use for their own requests must differ from these.
     */
    public static final int REQUEST_CAMERA = 1001;
    /**
     * The key that setImage routes to the punch dialog's selfie preview and to selfiePath.
     */
    public static final String SELFIE_IMAGE = "selfie_image";
    public static final int REQUEST_GALLERY = 1002;
    // the pictures chosen for the trial plot and the observation in progress, made afresh by each new form
    public static AttachmentPath attachmentPath;
    public static ObservationAttachmentPath observationAttachmentPath;

    /**
     * Created in onCreate; the punch takes its fix from getLocationUsingGoogleApi, and gpsTracker
     * is rebuilt on each punch.
     */
    public static GetLocationUsingGoogleApi getLocationUsingGoogleApi;
    public static GPSTracker gpsTracker;
    public static boolean isMockLocation;
    // the stock screen's dealer search dialog
    public static Dialog popup_dialog;

    DrawerLayout drawer_layout;
    NavigationView nav_view;
    TextView tv_in_out;
    Dialog selfieDialog;
    ImageView ivSelfie;
    /**
     * Null until a selfie has been taken in the current punch dialog; submitting is refused while
     * it is null.
     */
    String selfiePath;
    /**
     * The key and target file of the pending camera or gallery request, kept here because
     * onActivityResult receives neither.
     */
    String cameraImageKey, cameraImagePath;
    String galleryImageKey, galleryImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);

        // Published so that fragments can reach the app bar through ClassGlobal.
        ClassGlobal.ll_appbar = findViewById(R.id.ll_appbar);
        drawer_layout = findViewById(R.id.drawer_layout);
        nav_view = findViewById(R.id.nav_view);
        LinearLayout ll_menu = findViewById(R.id.ll_menu);
        ll_menu.setOnClickListener(v -> drawer_layout.openDrawer(Gravity.LEFT));

        getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, this);
        gpsTracker = new GPSTracker(this);

        tv_in_out = nav_view.getHeaderView(0).findViewById(R.id.tv_in_out);
        // isAttend being true means the user is punched in, so the next action offered is OUT
        // PUNCH; it defaults to false, which offers IN PUNCH.
        tv_in_out.setText(getSharedPreferences("adasca", MODE_PRIVATE).getBoolean("isAttend", false) ? "OUT PUNCH" : "IN PUNCH");
        tv_in_out.setOnClickListener(v -> {
            drawer_layout.closeDrawers();
            // Reads the flag again at click time, because a completed punch flips it.
            showCustomSelfieDialog(!getSharedPreferences("adasca", MODE_PRIVATE).getBoolean("isAttend", false));
        });

        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawer_layout.closeDrawers();
                Fragment fragment = null;
                Bundle bundle = new Bundle();
                // Items without a case leave fragment null and return false, so the drawer neither
                // navigates nor marks them as selected.
                switch (item.getItemId()) {
                    case R.id.nav_notifications: fragment = new Fragment_Notifications(); break;
                    case R.id.nav_about_us: fragment = new Fragment_About_US(); break;
                    case R.id.nav_contact_us: fragment = new Fragment_Contact_Us(); break;
                    case R.id.nav_daily_expense: fragment = new FragmentExpenseMaster(); break;
                    case R.id.nav_other_expense: fragment = new Fragment_Other_Expense_Master(); break;
                    case R.id.nav_expense_list: fragment = new Fragment_ExpensesList(); break;
                    case R.id.nav_apply_leave: fragment = new FragmentLeave(); break;
                    case R.id.nav_leave_list: fragment = new FragmentLeaveList(); break;
                    case R.id.nav_products: fragment = new Fragment_Category_Product(); break;
                    case R.id.nav_schemes: fragment = new FragmentSchemes(); break;
                    case R.id.nav_order:
                        // a new order: the outlet is chosen again
                        ClassGlobal.ISDealerSelected = false;
                        fragment = new FragmentAddProducts();
                        break;
                    case R.id.nav_order_history: fragment = new FragmentOrderHistory(); break;
                    case R.id.nav_stock: fragment = new FragmentStockSubmitStock(); break;
                    case R.id.nav_farmers: fragment = new FragmentEditFarmer(); break;
                    // Dealers and distributors share one screen; the type argument tells it which
                    // of the two it is showing.
                    case R.id.nav_dealers: fragment = new Fragment_Pin_Location(); bundle.putString("type", "Dealer"); break;
                    case R.id.nav_distributors: fragment = new Fragment_Pin_Location(); bundle.putString("type", "Distributor"); break;
                    case R.id.nav_trial_plots: fragment = new FragmentPlotDetails(); break;
                }
                if (fragment == null) {
                    return false;
                }
                fragment.setArguments(bundle);
                // Replacing with addToBackStack lets Back return to the previous screen; the
                // arguments bundle is always set, and it is empty for most items.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                return true;
            }
        });

        // About us and Contact us show this cache
        Volley.newRequestQueue(this).add(new StringRequest(ClassGlobal.Base_Url + "getAboutContactUs", response -> {
            // The response is a JSON object whose about_us and contact_us strings replace the
            // cached texts; a failed request only shows a toast.
            JsonObject info = JsonParser.parseString(response).getAsJsonObject();
            SharedPreferencesGlobal.getInstance(this).setAboutUsData(info.get("about_us").getAsString());
            SharedPreferencesGlobal.getInstance(this).setContactUsData(info.get("contact_us").getAsString());
        }, error -> ClassGlobal.showResponseError(this, error, null)));
    }

    /** The attendance punch: a selfie, then add_in_out_details with the current location. */
    public void showCustomSelfieDialog(boolean isInPunch) {
        // Cleared so that a selfie from an earlier dialog cannot be submitted with this one.
        selfiePath = null;
        selfieDialog = new Dialog(this);
        selfieDialog.setContentView(R.layout.dialog_selfie);
        selfieDialog.setTitle(isInPunch ? "IN PUNCH" : "OUT PUNCH");
        ivSelfie = selfieDialog.findViewById(R.id.ivSelfie);
        selfieDialog.findViewById(R.id.btnTakeSelfie).setOnClickListener(v -> {
            try {
                // The photo comes back through onActivityResult and setImage, which fill
                // selfiePath and ivSelfie.
                openCamera(SELFIE_IMAGE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        selfieDialog.findViewById(R.id.btnSubmitPunch).setOnClickListener(v -> {
            if (selfiePath == null) {
                Toast.makeText(this, "Please take a selfie..!", Toast.LENGTH_SHORT).show();
            } else {
                add_in_out_details();
            }
        });
        selfieDialog.show();
    }

    private void add_in_out_details() {
        SharedPreferences prefs = getSharedPreferences("adasca", MODE_PRIVATE);
        // When isAttend is true, this submission is the out punch and is sent as in_out_status 2;
        // otherwise it is the in punch and is sent as 1.
        boolean isAttend = prefs.getBoolean("isAttend", false);
        Location location = getLocationUsingGoogleApi.getLocation();
        // Uses the live fix when there is one; otherwise it uses the coordinates saved as strings
        // under currentLatitude and currentLongitude, which default to "0".
        double lat = location != null ? location.getLatitude() : Double.parseDouble(prefs.getString("currentLatitude", "0"));
        double longitd = location != null ? location.getLongitude() : Double.parseDouble(prefs.getString("currentLongitude", "0"));
        // A zero in either coordinate counts as no location: with no fix and nothing saved, both
        // parse to 0.0, so the alert is shown and nothing is sent.
        if (lat == 0 || longitd == 0) {
            new AlertDialog.Builder(this).setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. " +
                            "\nAllow all permissions then restart application and Try Again..!")
                    .setPositiveButton("Ok", null).show();
            return;
        }
        gpsTracker = new GPSTracker(this);
        // The position of the previous successful punch, saved as floats when a punch succeeds; it
        // is 0 before the first punch.
        Location startPoint = new Location("");
        startPoint.setLatitude(prefs.getFloat("lastLatitude", 0));
        startPoint.setLongitude(prefs.getFloat("lastLongitude", 0));
        Location endPoint = new Location("");
        endPoint.setLatitude(lat);
        endPoint.setLongitude(longitd);
        Utilities utilities = new Utilities(this);

        Map<String, RequestBody> params = new HashMap<>();
        params.put("user_id", toRequestBody(prefs.getString("user_id", "")));
        params.put("in_out_status", toRequestBody(isAttend ? "2" : "1"));
        params.put("latitude", toRequestBody(String.valueOf(lat)));
        params.put("longitude", toRequestBody(String.valueOf(longitd)));
        params.put("networkLatitude", toRequestBody(String.valueOf(gpsTracker.getNetworkLatitude())));
        params.put("networkLongitude", toRequestBody(String.valueOf(gpsTracker.getNetworkLongitude())));
        params.put("gpsLatitude", toRequestBody(String.valueOf(gpsTracker.getGPSLatitude())));
        params.put("gpsLongitude", toRequestBody(String.valueOf(gpsTracker.getGPSLongitude())));
        // The straight-line distance in metres from the previous punch to this one, or 0 when no
        // previous latitude is stored. The ternary mixes float and int, so both become float and
        // the text reads, for example, "0.0" or "1523.4".
        params.put("differenceByAndroid", toRequestBody(String.valueOf(startPoint.getLatitude() != 0 ? startPoint.distanceTo(endPoint) : 0)));
        params.put("locationHistoryString", toRequestBody(utilities.getLocationRouteHistory()));
        // The selfie goes in the multipart part named image.
        MultipartBody.Part image = Utilities.prepareFilePart(this, "image", selfiePath);

        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        // Not cancelable; both callbacks dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        MyRetrofit.getRetrofitAPI().addInOutDetails(params, image).enqueue(new Callback<BaseRetrofitResponse>() {
            @Override
            public void onResponse(Call<BaseRetrofitResponse> call, Response<BaseRetrofitResponse> response) {
                dialog.dismiss();
                // Only a body whose status is success changes any state; any other answer closes
                // the progress dialog and leaves the punch dialog open with nothing saved.
                if (response.body() != null && "success".equals(response.body().getStatus())) {
                    // The local data that Utilities holds is cleared only after the server has
                    // accepted the punch.
                    utilities.truncateDatabase();
                    Toast.makeText(Act_Home.this, "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                    // Flips isAttend, stores today's date as dd-MM-yyyy and keeps this punch's
                    // coordinates as the start point for the next distance; commit writes
                    // synchronously before the label changes.
                    prefs.edit().putBoolean("isAttend", !isAttend)
                            .putString("attend_date", new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()))
                            .putFloat("lastLatitude", (float) lat)
                            .putFloat("lastLongitude", (float) longitd).commit();
                    tv_in_out.setText(!isAttend ? "OUT PUNCH" : "IN PUNCH");
                    selfieDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<BaseRetrofitResponse> call, Throwable t) {
                dialog.dismiss();
                // A network failure, or a response that cannot be parsed, leaves the attendance
                // state unchanged.
                ClassGlobal.showResponseError(Act_Home.this, t, null);
            }
        });
    }

    private static RequestBody toRequestBody(String value) {
        // Each form field goes out as a text/plain part.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /** Takes a picture with the camera app into a new file; onActivityResult hands its path on under imageKey. */
    public void openCamera(String imageKey) throws IOException {
        // Creates the empty target file now in the app's Pictures folder, named with the key, an
        // underscore and random digits; the camera app writes into it through a FileProvider
        // content URI, with write access granted below. The IOException comes from creating the
        // file.
        File file = File.createTempFile(imageKey + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        cameraImageKey = imageKey;
        cameraImagePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Picks a picture in the gallery app; onActivityResult copies it into a new file and hands its path on under imageKey. */
    public void openImage(String imageKey) throws IOException {
        // The file is made before picking, so onActivityResult has a destination to copy the
        // chosen image into.
        File file = File.createTempFile(imageKey + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        galleryImageKey = imageKey;
        galleryImagePath = file.getAbsolutePath();
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With EXTRA_OUTPUT, the picture is already in cameraImagePath when the result arrives; a
        // cancelled capture changes nothing on screen.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            setImage(cameraImageKey, cameraImagePath);
        }
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Copies the picked image's bytes into the prepared file, so later steps read a file
            // path instead of a content URI; both streams close at the end of the try, and a
            // failed copy is only logged.
            try (BufferedSource in = Okio.buffer(Okio.source(getContentResolver().openInputStream(data.getData())));
                 Sink out = Okio.sink(new File(galleryImagePath))) {
                in.readAll(out);
                setImage(galleryImageKey, galleryImagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // results of what the screens start on this activity (e.g. the expense image picker, 1016) go on to the screens
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setImage(String imageKey, String path) {
        ImageView imageView;
        // String.valueOf turns a null key into "null", which falls to the default case instead of
        // throwing in the switch. Each case records the path in its holder and picks the static
        // view of the screen that asked for the picture.
        switch (String.valueOf(imageKey)) {
            case SELFIE_IMAGE: selfiePath = path; imageView = ivSelfie; break;
            case ClassGlobal.TRAIL_PLOT_IMAGE_1: attachmentPath.setPlotImage1(path); imageView = FragmentPlotTrialPlot.ivDescription1; break;
            case ClassGlobal.TRAIL_PLOT_IMAGE_2: attachmentPath.setPlotImage2(path); imageView = FragmentPlotTrialPlot.ivDescription2; break;
            case ClassGlobal.TRAIL_PLOT_IMAGE_3: attachmentPath.setPlotImage3(path); imageView = FragmentPlotTrialPlot.ivDescription3; break;
            case ClassGlobal.TRAIL_PLOT_IMAGE_4: attachmentPath.setPlotImage4(path); imageView = FragmentPlotTrialPlot.ivDescription4; break;
            case ClassGlobal.OBSERVATIONAL_IMAGE_1: observationAttachmentPath.setObservationalImage1(path); imageView = FragmentPlotObservationDetails.ivTreatedImage1; break;
            case ClassGlobal.OBSERVATIONAL_IMAGE_2: observationAttachmentPath.setObservationalImage2(path); imageView = FragmentPlotObservationDetails.ivTreatedImage2; break;
            case ClassGlobal.OBSERVATIONAL_IMAGE_3: observationAttachmentPath.setObservationalImage3(path); imageView = FragmentPlotObservationDetails.ivTreatedImage3; break;
            case ClassGlobal.OBSERVATIONAL_IMAGE_4: observationAttachmentPath.setObservationalImage4(path); imageView = FragmentPlotObservationDetails.ivTreatedImage4; break;
            case ClassGlobal.OBSERVATIONAL_FARMER_IMAGE: observationAttachmentPath.setFarmerImage(path); imageView = FragmentPlotObservationDetails.ivFarmerImage; break;
            case ClassGlobal.OBSERVATIONAL_EMPLOYEE_IMAGE: observationAttachmentPath.setEmployeeImage(path); imageView = FragmentPlotObservationDetails.ivEmployeeImage; break;
            default: return;
        }
        // Decodes the file at full size; decodeFile returns null for an unreadable file, which
        // clears the view.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    /** Shown when a fix is mock, unless the user asked not to see it again. */
    public void showMockLocationAlert() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The is_mock_loc_alert_shown preference gates the alert. The isStateSaved check avoids
        // committing a dialog after state has been saved, which would throw, and the tag lookup
        // stops a second copy from opening.
        if (!SharedPref.getInstance(this).getBoolean("is_mock_loc_alert_shown") && !fragmentManager.isStateSaved()
                && fragmentManager.findFragmentByTag("FragmentMockLocationAlert") == null) {
            FragmentMockLocationAlert.showAsDialog(fragmentManager, null);
        }
    }

    @Override
    protected void onResume() {
        // Marks the app as in the foreground, with this activity as current, before the
        // framework's own resume work.
        ClassGlobal.getOnResumeBackground(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
