package com.selnoren;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class ClassGlobal {

    // set from the base_url and image_url settings when the app starts
    public static String Base_Url = "";
    public static String IMAGE_URL = "";

    // Act_Home's app bar
    public static View ll_appbar;

    // an outlet was chosen for the order in progress (FragmentAddProducts → FragmentPlaceOrder)
    public static boolean ISDealerSelected;
    public static String SIGNATURE_IMAGE_NAME = "";

    public static Activity currentActivity;
    public static boolean isInBackground = true;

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

    public static void getOnResumeBackground(Activity activity) {
        currentActivity = activity;
        isInBackground = false;
    }

    public static void getOnPouseBackground() {
        isInBackground = true;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static String roundTarget(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }
}
