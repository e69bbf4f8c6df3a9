package com.selnoren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** The active network's type and state, e.g. "WIFI CONNECTED", or "NONE". */
    public static String getNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // "NONE" also when there is no ConnectivityManager; a link still coming up reads e.g.
        // "MOBILE CONNECTING".
        return info == null ? "NONE" : info.getTypeName() + " " + info.getState();
    }
}
