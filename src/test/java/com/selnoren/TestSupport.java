package com.selnoren;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.FileProvider;

import com.selnoren.backend.Backend;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in on a free port for a test and idles the main looper while the app talks to it. */
public class TestSupport {

    public static Backend startBackend() throws Exception {
        // FileProvider keeps its roots in a static cache, while each test has its own files folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, hence setAccessible. If androidx.core renames it, getDeclaredField
        // throws NoSuchFieldException.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Port 0 lets the system pick a free port; the URLs below use the port actually bound.
        Backend backend = new Backend(0);
        // These URLs are statics, so each test points them at its own server before any screen
        // reads them.
        ClassGlobal.Base_Url = backend.baseUrl();
        ClassGlobal.IMAGE_URL = backend.imageUrl();
        return backend;
    }

    /** Grants what the screens ask for, so that no permission dialog starts. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /** Logged in as the seeded user "1", as Fragment_Login leaves it. */
    public static void logIn() {
        grantPermissions();
        // commit writes the preferences before returning, so they are in place before the activity
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("adasca", Context.MODE_PRIVATE).edit()
                .putString("user_id", "1").putString("user_name", "Ramesh Patil").putString("user_type", "Employee")
                .putString("is_login", "yes").putInt("locationTryTimeout", 30).commit();
    }

    /** A fix from the GPS provider of the context's LocationManager, past the minimum time between updates. */
    public static void fix(Context context, double latitude, double longitude, boolean mock) {
        // Moves the looper clock on 6 s, so this fix is not dropped as coming too soon after the
        // previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // This is a wall-clock deadline: the server answers on other threads in real time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // idle() runs only tasks that are already due, so the real sleep gives the HTTP
            // threads time to reply.
            Thread.sleep(10);
        }
        // One more idle, so tasks posted together with the awaited change also run before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
