/*
 * Holds app-wide static state and small helpers that the screens share: server base URLs,
 * signature file names, picture keys and the foreground-activity flag, plus error toasts and
 * dialogs, reverse geocoding, keyboard hiding, decimal rounding, storage permission requests and
 * opening downloaded PDFs. Act_Home fills ll_appbar in onCreate and calls getOnResumeBackground
 * and getOnPouseBackground from its onResume and onPause, which keeps currentActivity and
 * isInBackground current. Act_Home appends endpoint names such as getAboutContactUs directly to
 * Base_Url, so Base_Url must already end with its separator.
 */
package com.selnoren;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ClassGlobal {

    // set from the base_url and image_url settings when the app starts
    public static String Base_Url = "";
    public static String IMAGE_URL = "";

    // the action of the location broadcast that the screens wait for
    public static final String BROADCAST_NAME = "com.selnoren.LOCATION_UPDATE";

    // the file names of the signatures uploaded last, for the screens that send them
    public static String SIGNATURE_IMAGE_NAME = "";
    public static String SIGNATURE_CUSTOMER_NAME = "";

    // the keys under which Act_Home hands a chosen picture to the trial plot and observation screens
    public static final String TRAIL_PLOT_IMAGE_1 = "trail_plot_image_1";
    public static final String TRAIL_PLOT_IMAGE_2 = "trail_plot_image_2";
    public static final String TRAIL_PLOT_IMAGE_3 = "trail_plot_image_3";
    public static final String TRAIL_PLOT_IMAGE_4 = "trail_plot_image_4";
    public static final String OBSERVATIONAL_IMAGE_1 = "observational_image_1";
    public static final String OBSERVATIONAL_IMAGE_2 = "observational_image_2";
    public static final String OBSERVATIONAL_IMAGE_3 = "observational_image_3";
    public static final String OBSERVATIONAL_IMAGE_4 = "observational_image_4";
    public static final String OBSERVATIONAL_FARMER_IMAGE = "observational_farmer_image";
    public static final String OBSERVATIONAL_EMPLOYEE_IMAGE = "observational_employee_image";

    // Act_Home's app bar
    public static View ll_appbar;

    // an outlet was chosen for the order in progress (FragmentAddProducts → FragmentPlaceOrder)
    public static boolean ISDealerSelected;

    /**
     * The activity most recently passed to getOnResumeBackground; pausing does not clear it, so it
     * can still refer to an activity that has left the foreground.
     */
    public static Activity currentActivity;
    /**
     * Starts true before any activity has resumed and is set back to true on every pause, so it is
     * false only between a resume and the next pause.
     */
    public static boolean isInBackground = true;

    /**
     * Picks a message from the error's type and shows it as a long toast; a null context shows
     * nothing. The socket timeout check comes first because SocketTimeoutException is itself an
     * IOException and would otherwise be reported as no connection. Volley's TimeoutError,
     * NoConnectionError and ServerError are matched by their own classes, and anything else,
     * including a null error, gets the generic message.
     */
    public static void showResponseError(Context context, Throwable error, Object ref) {
        if (context == null) {
            return;
        }
        String message;
        if (error instanceof java.net.SocketTimeoutException || error instanceof com.android.volley.TimeoutError) {
            message = "Connection timed out..!\nPlease try again..";
        } else if (error instanceof IOException || error instanceof com.android.volley.NoConnectionError) {
            message = "No Internet Connection";
        } else if (error instanceof com.android.volley.ServerError) {
            message = "Internal server error..\nPlease try again..";
        } else {
            message = "Something went wrong..\nPlease try again..";
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** The address of a place, or "" when the geocoder finds none. */
    public static String getGeoAddress(Context context, double latitude, double longitude) {
        try {
            // Asks for at most one match and runs synchronously, so a caller on the main thread
            // waits for it; a thrown exception, a null list or an empty list all end in the empty
            // string, and only the first address line is returned.
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shows the message in a dialog whose OK button only dismisses it; the context must be able to
     * host a window, such as an Activity, and a null context shows nothing.
     */
    public static void showErrorDialog(Context context, String message, Object ref) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * Called from an activity's onResume: records that activity as current and marks the app as
     * being in the foreground.
     */
    public static void getOnResumeBackground(Activity activity) {
        currentActivity = activity;
        isInBackground = false;
    }

    /**
     * Called from onPause; currentActivity keeps its last value.
     */
    public static void getOnPouseBackground() {
        isInBackground = true;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Takes the window token from the focused view; when nothing has focus, a new unattached
        // View is used in its place.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Rounds half up from the exact binary value of the double, not from its decimal text:
     * round(2.5, 0) gives 3.0, but round(1.005, 2) gives 1.0 because 1.005 is stored slightly
     * below that value. A NaN or infinite input throws NumberFormatException from the BigDecimal
     * constructor.
     */
    public static double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Rounds the same way as round but returns plain decimal text with exactly places digits,
     * keeping trailing zeros: roundTarget(3.1, 2) gives "3.10" where round gives 3.1, and
     * roundTarget(2.5, 0) gives "3".
     */
    public static String roundTarget(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }

    /** Asks for the storage permissions while they are not granted. */
    public static void AllowPermissions(Activity activity) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            // Stops at the first missing permission and requests both in one prompt with request
            // code 1, so the answer arrives in the activity's onRequestPermissionsResult; when
            // both are already granted, nothing happens.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 1);
                return;
            }
        }
    }

    /** Opens a downloaded PDF (its name with a leading "/") from the app's documents folder in a PDF viewer app. */
    public static void openPDF(String name, Activity activity) {
        // The name is appended after the adasca folder in the app-specific Documents directory;
        // java.io.File collapses the double slash that a leading "/" produces.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/adasca/" + name);
        // The authority must match a FileProvider declared in the manifest whose paths cover this
        // folder, or getUriForFile throws IllegalArgumentException. The read grant lets the viewer
        // open the content URI without any storage permission of its own.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No application found to open the PDF", Toast.LENGTH_SHORT).show();
        }
    }
}
