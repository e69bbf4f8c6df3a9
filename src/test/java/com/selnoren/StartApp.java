/*
 * Starts the backend, builds and sets up Act_Login, runs the main looper's queued tasks, and
 * prints the backend's base URL with the class names of the activity and its first fragment before
 * stopping the backend.
 */
package com.selnoren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnoren.backend.Backend;
import com.selnoren.making.Act_Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): the backend stand-in, then the launcher activity under Robolectric. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = TestSupport.startBackend();
        Act_Login activity = Robolectric.buildActivity(Act_Login.class).setup().get();
        // Queued work on the main looper runs here before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Backend stand-in at " + backend.baseUrl() + "; screen up: "
                + activity.getSupportFragmentManager().getFragments().get(0).getClass().getSimpleName()
                + " in " + activity.getClass().getSimpleName());
        backend.stop();
    }
}
