/*
 * Robolectric tests of Act_Login's sign-in form, run against a Backend that is started before each
 * test and stopped after it. login() fills the two fields and clicks the submit button. Each test
 * then waits for a started activity or a toast, and checks the backend's recorded calls and what
 * was written to the "adasca" preferences.
 */
package com.selnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.selnoren.backend.Backend;
import com.selnoren.making.Act_Home;
import com.selnoren.making.Act_Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend backend;
    private Act_Login activity;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.grantPermissions();
        activity = Robolectric.buildActivity(Act_Login.class).setup().get();
        // Drains the work the login screen posts during setup, so each test starts from a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void login(String username, String password) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(username);
        ((EditText) activity.findViewById(R.id.etUserPassword)).setText(password);
        activity.findViewById(R.id.btn_sign_up).performClick();
    }

    @Test
    public void seededUserLogsInAndHomeOpens() throws Exception {
        login("ramesh", "ramesh@123");
        // The next activity starts only after the login response comes back, so the test waits for
        // it instead of idling once.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_Home.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SharedPreferences sp = activity.getSharedPreferences("adasca", Context.MODE_PRIVATE);
        assertEquals("1", sp.getString("user_id", ""));
        assertEquals("yes", sp.getString("is_login", ""));
        // the password is sent to log in, and not kept on the device
        assertFalse(sp.contains("user_password"));

        // Builds Act_Home from the same intent the login screen started, to check that it opens
        // with that intent.
        Act_Home home = Robolectric.buildActivity(Act_Home.class, next).setup().get();
        assertNotNull(home.findViewById(R.id.content_frame));
    }

    @Test
    public void wrongPasswordAndInactiveUserAreRefused() throws Exception {
        login("ramesh", "wrong");
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid Username or password..!!", ShadowToast.getTextOfLatestToast());

        // Clears the earlier toast. Without this, the wait below would find the wrong-password
        // toast at once and the assertion would read it.
        ShadowToast.reset();
        login("suresh", "suresh@123");
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Account Activation is required by Admin.!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyUsernameSendsNothing() {
        login("", "ramesh@123");
        // The empty username is rejected before any request is made. The toast is there without
        // idling, and no user_login call is recorded.
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("user_login").isEmpty());
    }
}
