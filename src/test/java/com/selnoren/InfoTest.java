/*
 * Robolectric tests for the information screens that Act_Home's drawer opens, run against a
 * Backend that is started before each test and stopped after it. Each test logs a user in by
 * writing user_id and is_login into the "adasca" preferences, builds Act_Home, and opens a drawer
 * entry. The tests then compare what the screens show with the calls the backend recorded and with
 * its seed data.
 */
package com.selnoren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selnoren.backend.Backend;
import com.selnoren.making.Act_Home;
import com.selnoren.utils.SharedPreferencesGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Notifications, About us and Contact us, opened from Act_Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The preferences are committed synchronously before the activity is built, so the login
     * values are in place when setup() runs.
     */
    private Act_Home home(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("adasca", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("is_login", "yes").commit();
        return Robolectric.buildActivity(Act_Home.class).setup().get();
    }

    /**
     * performIdentifierAction runs the menu item's handler as a drawer tap would. Idling the main
     * looper lets the posted work run before the caller looks for views.
     */
    private void open(Act_Home home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsListTheUsersOwn() throws Exception {
        Act_Home home = home("1");
        open(home, R.id.nav_notifications);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The list becomes visible only after the notification request returns, so the test waits
        // before it reads the recorded call and the rows.
        TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("1", backend.calls("getNotificationList").get(0).field("userId"));
        assertEquals("true", backend.calls("getNotificationList").get(0).field("isLogin"));
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 1 is the second row and shows serial number 2.
        View row = list.getChildAt(1);
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_sr_no)).getText().toString());
        assertEquals("28-05-2024 04:30 PM", ((TextView) row.findViewById(R.id.tv_noti_date)).getText().toString());
        assertEquals("New scheme", ((TextView) row.findViewById(R.id.tv_noti_title)).getText().toString());
        assertEquals("A cash discount scheme starts on 1st June.", ((TextView) row.findViewById(R.id.tv_noti)).getText().toString());

        // The second user has no notifications. The empty case shows both as a toast and as a
        // visible tvNoRecords.
        Act_Home other = home("2");
        open(other, R.id.nav_notifications);
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No notifications found..!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, other.findViewById(R.id.tvNoRecords).getVisibility());
    }

    @Test
    public void aboutAndContactShowTheServersHtml() throws Exception {
        Act_Home home = home("1");
        // Waits until the stored contact-us data is non-empty before either page is opened.
        TestSupport.idleUntil(() -> !SharedPreferencesGlobal.getInstance(home).getContactUsData().isEmpty());
        String[] pages = {"about_us", "contact_us"};
        int[] items = {R.id.nav_about_us, R.id.nav_contact_us};
        // pages[i] and items[i] pair each drawer entry with its seed key.
        for (int i = 0; i < 2; i++) {
            open(home, items[i]);
            WebView webView = home.findViewById(R.id.webview);
            // The WebView is given Base64 data, so the test decodes it before comparing it with
            // the seed text.
            String data = shadowOf(webView).getLastLoadData().data;
            assertEquals(backend.seed.getAsJsonObject("info").getAsJsonObject("pages").get(pages[i]).getAsString(),
                    new String(Base64.decode(data, Base64.DEFAULT)));
            assertEquals("text/html", shadowOf(webView).getLastLoadData().mimeType);
        }
    }
}
