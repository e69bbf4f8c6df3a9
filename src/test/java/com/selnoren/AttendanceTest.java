/*
 * Robolectric tests for the home activity's attendance punches, the mock-location alert and the
 * GPS log, run against a local backend that is started for each test. setUp starts the backend,
 * logs in and then builds Act_Home, in that order, so the activity opens with a session already in
 * place; tearDown stops the backend. The punch helper goes through the whole selfie dialog. It
 * stands in for the camera app by writing a JPEG into the empty file the app prepared. The first
 * test then reads what the backend recorded, the drawer label and the "adasca" preferences. The
 * last test calls GpsRepository directly and uses no screen.
 */
package com.selnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.selnoren.backend.Backend;
import com.selnoren.database.gps.GpsInfo;
import com.selnoren.database.gps.GpsRepository;
import com.selnoren.making.Act_Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Its recorded punches and uploaded files are read back in the assertions.
     */
    private Backend backend;
    private Act_Home home;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.logIn();
        home = Robolectric.buildActivity(Act_Home.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Runs one punch through the UI: the label opens the dialog, the selfie button starts the
     * camera for a result, and submit sends the punch. The camera intent is captured before the
     * file is written because receiveResult must be given the same intent that was started for a
     * result.
     */
    private void punch(TextView tv_in_out) throws Exception {
        tv_in_out.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnTakeSelfie).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        // the camera app writes its picture into the file the app made for it
        File[] files = home.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((d, name) -> name.startsWith(Act_Home.SELFIE_IMAGE));
        // Starts from the first listed file and keeps the newest file that is still empty. On the
        // second punch the first selfie already holds bytes, so only the freshly prepared file can
        // qualify. An empty array would throw here.
        File newest = files[0];
        for (File file : files) {
            newest = file.lastModified() >= newest.lastModified() && file.length() == 0 ? file : newest;
        }
        // The 8x8 JPEG gives the upload some bytes; the test later asserts that the stored selfie
        // has a length greater than zero.
        try (FileOutputStream out = new FileOutputStream(newest)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, because the picture is expected in the prepared file
        // and not in extras.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        dialog.findViewById(R.id.btnSubmitPunch).performClick();
    }

    @Test
    public void punchInThenOutFromTheDrawer() throws Exception {
        // A real (non-mock) fix at these coordinates; the in punch is expected to carry this
        // latitude, and its location history is expected to contain this longitude.
        TestSupport.fix(home, 18.5204, 73.8567, false);
        NavigationView nav_view = home.findViewById(R.id.nav_view);
        TextView tv_in_out = nav_view.getHeaderView(0).findViewById(R.id.tv_in_out);
        assertEquals("IN PUNCH", tv_in_out.getText().toString());

        punch(tv_in_out);
        // The label changes only after the punch has been answered, so the test waits for it
        // instead of checking at once.
        TestSupport.idleUntil(() -> tv_in_out.getText().toString().equals("OUT PUNCH"));
        Map<String, String> in = backend.attendance.punches.get(0);
        // The in punch is sent with status "1"; the out punch below is sent with "2".
        assertEquals("1", in.get("in_out_status"));
        assertEquals("18.5204", in.get("latitude"));
        assertTrue(new File(backend.uploads.toFile(), "selfie/" + in.get("image")).length() > 0);
        assertTrue(in.get("locationHistoryString").contains("73.8567"));
        assertTrue(home.getSharedPreferences("adasca", Context.MODE_PRIVATE).getBoolean("isAttend", false));

        punch(tv_in_out);
        TestSupport.idleUntil(() -> tv_in_out.getText().toString().equals("IN PUNCH"));
        assertEquals("2", backend.attendance.punches.get(1).get("in_out_status"));
        assertFalse(home.getSharedPreferences("adasca", Context.MODE_PRIVATE).getBoolean("isAttend", true));
        // the history went with the first punch
        assertEquals("[]", backend.attendance.punches.get(1).get("locationHistoryString"));
    }

    @Test
    public void mockFixShowsTheAlertUntilDontShowAgain() {
        TestSupport.fix(home, 18.5, 73.8, true);
        assertTrue(Act_Home.isMockLocation);
        Fragment alert = home.getSupportFragmentManager().findFragmentByTag("FragmentMockLocationAlert");
        assertNotNull(alert);
        // A second mock fix while the alert is showing must not stack another one, so the test
        // counts fragments that carry exactly that tag.
        TestSupport.fix(home, 18.5, 73.8, true);
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f.getTag() != null && f.getTag().equals("FragmentMockLocationAlert")).count());

        ((CheckBox) alert.getView().findViewById(R.id.cbDontShowAgain)).setChecked(true);
        // Continuing with the box ticked closes the alert; later mock fixes still set the flag but
        // show no alert.
        alert.getView().findViewById(R.id.tvContinue).performClick();
        TestSupport.idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("FragmentMockLocationAlert"));
        TestSupport.fix(home, 18.5, 73.8, true);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("FragmentMockLocationAlert"));
        // A non-mock fix clears the static isMockLocation flag.
        TestSupport.fix(home, 18.5, 73.8, false);
        assertFalse(Act_Home.isMockLocation);
    }

    @Test
    public void gpsLogInsertsUpdatesListsAndDeletes() throws Exception {
        // Three rows are inserted with statuses 0, 1 and 2, and the test expects them to get ids
        // 1, 2 and 3. The update rewrites row 1. Row 2 is then deleted by id and row 3 through an
        // entity carrying only its id, which leaves one row.
        GpsRepository repository = new GpsRepository(RuntimeEnvironment.getApplication());
        for (int status = 0; status < 3; status++) {
            GpsInfo info = new GpsInfo();
            info.setGpsStatus(status);
            info.setDate("12-12-2026");
            repository.insertGpsInfo(info);
        }
        GpsInfo changed = new GpsInfo();
        changed.setId(1);
        changed.setGpsStatus(1);
        changed.setTimeInHours("10:00");
        repository.updateGpsInfo(changed);
        repository.deleteGpsInfo(2);
        GpsInfo third = new GpsInfo();
        third.setId(3);
        repository.deleteGpsInfo(third);

        List<GpsInfo> rows = new ArrayList<>();
        // The rows come back through a callback rather than as a return value, so the test waits
        // until the list fills.
        repository.getGpsInfo(rows::addAll);
        TestSupport.idleUntil(() -> !rows.isEmpty());
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getId());
        assertEquals(1, rows.get(0).getGpsStatus());
        assertEquals("10:00", rows.get(0).getTimeInHours());
    }
}
