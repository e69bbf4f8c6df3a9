/*
 * Reads each provider's last known fix once, in the constructor, and keeps it. The four coordinate
 * getters only return these stored fixes and never ask for newer ones, so each reflects the moment
 * the tracker was made. canGetLocation, by contrast, asks the providers again on every call.
 */
package com.selnoren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last fixes that the GPS and the network providers each know, read separately so that both can be reported.
 */
public class GPSTracker {
    private final LocationManager locationManager;
    private Location gpsLocation;
    private Location networkLocation;

    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without location permission this throws, and both fixes stay null; if the GPS read
        // throws, the network read is not tried.
        try {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Each getter returns 0 for a missing fix, which cannot be told apart from a real coordinate
     * of 0.
     */
    public double getNetworkLatitude() {
        return networkLocation == null ? 0 : networkLocation.getLatitude();
    }

    public double getNetworkLongitude() {
        return networkLocation == null ? 0 : networkLocation.getLongitude();
    }

    public double getGPSLatitude() {
        return gpsLocation == null ? 0 : gpsLocation.getLatitude();
    }

    public double getGPSLongitude() {
        return gpsLocation == null ? 0 : gpsLocation.getLongitude();
    }
}
