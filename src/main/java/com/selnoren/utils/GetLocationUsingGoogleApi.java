package com.selnoren.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.selnoren.making.Act_Home;

/**
 * The device's location through the platform LocationManager (GPS and network providers). Every fix is kept as the
 * current location ("adasca" currentLatitude/currentLongitude) and saved to the route history; while
 * checkLocationForCount is set, the first fix within MIN_LOCATION_RADIUS metres, or the fix after
 * MIN_LOCATION_CHECK_COUNT tries, is broadcast to the screens.
 */
public class GetLocationUsingGoogleApi {
    /**
     * Static, so shared by every instance and by MyLocationHelper through onFix.
     */
    public static int MIN_LOCATION_RADIUS;
    public static int MIN_LOCATION_CHECK_COUNT;
    /**
     * Counts fixes while checkLocationForCount is set; this class never resets it.
     */
    public static int locationCallCount;
    public static int locationRequestCount;
    public static boolean checkLocationForCount;

    private final Context context;
    private final Activity activity;
    private final LocationManager locationManager;
    private Location location;

    /**
     * Runs on the main thread, as the updates are requested with the main Looper.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            location = fix;
            onFix(context, activity, fix);
        }
    };

    public GetLocationUsingGoogleApi(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mRequestLocationUpdates();
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The latest fix, or the last one a provider knows; null when there is none. */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // GPS first; the network's last fix is read only when GPS gave none, and a fix
                // already held is kept.
                if (location == null && locationManager.isProviderEnabled(provider)) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    @SuppressLint("MissingPermission")
    public void mRequestLocationUpdates() {
        locationRequestCount++;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Every 5 s at any distance from each enabled provider, so GPS and network
                    // fixes interleave; asking again with the same listener replaces its earlier
                    // request.
                    locationManager.requestLocationUpdates(provider, 5000, 0, locationListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /** Asks the user to turn location on; false when the location settings cannot be opened. */
    public boolean enableGps(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        // The result comes to onActivityResult with requestCode; it does not say whether location
        // was turned on.
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /** What every fix goes through: mock check, current location, route history and the broadcast to the screens. */
    static void onFix(Context context, Activity activity, Location fix) {
        // Set from every fix, so a real fix clears what a mock one set.
        Act_Home.isMockLocation = fix.isFromMockProvider();
        if (Act_Home.isMockLocation) {
            if (activity instanceof Act_Home) {
                ((Act_Home) activity).showMockLocationAlert();
            }
        }
        context.getSharedPreferences("adasca", Context.MODE_PRIVATE).edit()
                .putString("currentLatitude", String.valueOf(fix.getLatitude()))
                .putString("currentLongitude", String.valueOf(fix.getLongitude())).apply();
        CommonUtil.saveLocationInDb(context, fix);
        if (checkLocationForCount) {
            locationCallCount++;
            // Accuracy is a radius in metres; a fix without one reports 0 and passes. With radius
            // 20 and count 5, fixes of 35, 28 and 21 m are held back and a 19 m fix is sent;
            // otherwise the 5th fix is sent whatever its accuracy.
            if (fix.getAccuracy() <= MIN_LOCATION_RADIUS || locationCallCount >= MIN_LOCATION_CHECK_COUNT) {
                // Cleared first, so each round broadcasts one fix.
                checkLocationForCount = false;
                new Utilities(context).broadcastLocation(context, fix.getLatitude(), fix.getLongitude());
            }
        }
    }
}
