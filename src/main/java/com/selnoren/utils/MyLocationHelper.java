/*
 * Requests fixes every second on the main looper from one provider: GPS when it is enabled,
 * network otherwise. Each fix goes to GetLocationUsingGoogleApi.onFix, then to the listener as
 * onUpdateLoc followed by onCompleteLoc. A listener sees onStartLoc first, then either onFailure
 * or one or more update and complete pairs. In one-shot mode the updates are removed at the first
 * fix.
 */
package com.selnoren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Asks the platform LocationManager for fresh fixes and reports them to its listener; each fix also goes the way of
 * every fix (current location, route history, broadcast to the screens).
 */
public class MyLocationHelper {

    public interface LocationUpdateListener {
        void onStartLoc();

        void onUpdateLoc(Location location);

        void onCompleteLoc();

        void onFailure(Exception e);
    }

    private final Context context;
    private final LocationUpdateListener listener;
    /**
     * When false, the updates are removed at the first fix; when true, they stay registered.
     */
    private final boolean continuous;
    private final LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!continuous) {
                // This runs before the fix is handled, so no further fix arrives even if onFix or
                // the listener throws.
                locationManager.removeUpdates(this);
            }
            // With a null activity, onFix still records the mock flag but cannot show the
            // mock-location alert.
            GetLocationUsingGoogleApi.onFix(context, null, location);
            listener.onUpdateLoc(location);
            listener.onCompleteLoc();
        }
    };

    public MyLocationHelper(Context context, LocationUpdateListener listener, boolean continuous) {
        this.context = context;
        this.listener = listener;
        this.continuous = continuous;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdate() {
        listener.onStartLoc();
        try {
            // Only one provider is asked: network whenever GPS is off, whether or not network is
            // enabled.
            String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
        } catch (Exception e) {
            listener.onFailure(e);
        }
    }
}
