package com.selnoren.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CameraUtils {

    /** Adds the file to the device's media store, so that galleries and pickers list it. */
    public static void refreshGallery(Context context, String filePath) {
        // With null MIME types and callback, the type comes from the file extension and nothing
        // reports completion.
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }

    /**
     * Whether the camera and (before Android 13, which has no such permission) the storage may be read; if not, asks
     * for them and answers false (the user taps again).
     */
    public static boolean checkPermissionsUpdated(Activity activity) {
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // At the first missing permission the whole set is asked for again, granted ones
                // included; the answer comes to onRequestPermissionsResult with request code 1.
                ActivityCompat.requestPermissions(activity, permissions, 1);
                return false;
            }
        }
        return true;
    }
}
