package com.selnoren.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class CameraUtils {

    /** Adds the file to the device's media store, so that galleries and pickers list it. */
    public static void refreshGallery(Context context, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }
}
