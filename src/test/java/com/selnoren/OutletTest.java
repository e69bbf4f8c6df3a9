/*
 * Tests the outlet screens of Act_Home under Robolectric: the nearby-outlet list for dealers or
 * distributors, the add and edit form with its state, district and taluka spinners, and the
 * remarks screen of one outlet. Each test starts a fresh Backend, logs in, stores a current
 * location and an attendance flag in the "adasca" preferences, and then builds Act_Home. Tests put
 * outlets straight into the backend's store with store(), open the list through the drawer and
 * wait on the backend's recorded calls, because the screens load asynchronously. Submitting a form
 * waits on a location, which tests either provide through the preferences or let time out by
 * advancing the paused main-looper clock.
 */
package com.selnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.selnoren.backend.Backend;
import com.selnoren.making.Act_Home;
import com.selnoren.making.Fragment_Add_Remark;
import com.selnoren.making.Fragment_Outlet_Details;
import com.selnoren.making.Fragment_Pin_Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shops/dealers and distributors near the user, the outlet form and outlet remarks, from Act_Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class OutletTest {

    private Backend backend;
    private Act_Home home;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.logIn();
        // the current location, as the last fix leaves it
        prefs().edit().putString("currentLatitude", "18.5204").putString("currentLongitude", "73.8567").putBoolean("isAttend", true).commit();
        home = Robolectric.buildActivity(Act_Home.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("adasca", Context.MODE_PRIVATE);
    }

    /**
     * The screen currently in content_frame. The helpers check its type to know which screen is
     * up.
     */
    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private RecyclerView open(int item) throws Exception {
        // The number of list requests is taken before the tap, so the wait below is for a new
        // request and not one made earlier in the test.
        int calls = backend.calls("getNearByOutlets").size();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        TestSupport.idleUntil(() -> backend.calls("getNearByOutlets").size() > calls);
        return list();
    }

    private RecyclerView list() throws Exception {
        // The wait ends only when the list fragment is shown, has its view, and its pbDealer
        // progress bar is gone.
        TestSupport.idleUntil(() -> shown() instanceof Fragment_Pin_Location && shown().getView() != null
                && shown().getView().findViewById(R.id.pbDealer).getVisibility() == View.GONE);
        return shown().getView().findViewById(R.id.rv_pin_location);
    }

    /**
     * Reads the view at a child index, which matches the adapter position only while the list is
     * scrolled to its top.
     */
    private String name(RecyclerView rv, int row) {
        return ((TextView) rv.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Picks the entry with that name once the spinner holds it, again if a late reload of the list resets the spinner. */
    private void pick(View form, int spinnerId, String name) throws Exception {
        Spinner spinner = form.findViewById(spinnerId);
        // The loop ends after three rounds in a row in which the spinner already held the name.
        // Any round where the selection had moved resets the count and selects the name again.
        for (int steady = 0; steady < 3; ) {
            TestSupport.idleUntil(() -> indexOf(spinner, name) >= 0);
            if (spinner.getSelectedItemPosition() == indexOf(spinner, name)) {
                steady++;
            } else {
                steady = 0;
                spinner.setSelection(indexOf(spinner, name));
            }
            // the spinner tells its listener at its next layout, a frame later
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static int indexOf(Spinner spinner, String name) {
        // Compares each item's toString with the name and returns -1 when none matches, which
        // pick() keeps polling on.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Submits and lets the form's location fallback fire, locationTryTimeout (30) seconds on. */
    private void submit(View form) {
        form.findViewById(R.id.btn_submit).performClick();
        // The Android clock is paused, so idleFor moves it the full 30 seconds at once and fires
        // the fallback without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    /** Submits and checks that the location dialog still waits for a fresh fix a second on. */
    private void submitWaitingForAFix(View form) {
        form.findViewById(R.id.btn_submit).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        // The first second and the remaining 29 add up to the same 30 seconds that submit() uses.
        // Checking in between shows the dialog is still waiting and has not closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(waiting.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
    }

    private String lastSearch() {
        // Needs at least one recorded call, since with none get(-1) throws.
        List<Backend.Request> calls = backend.calls("getNearByOutlets");
        return calls.get(calls.size() - 1).field("searchText");
    }

    /** Live network threads of Volley's request queues. */
    private static long volleyThreads() {
        // Compared with a count taken earlier, this shows whether a screen's request queue was
        // stopped when the screen went away.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    private JsonObject store(String id, String name, String mobile, double latitude, double longitude) {
        JsonObject outlet = new JsonObject();
        // Every value is stored as a string, coordinates included. The outlet is a Dealer owned by
        // user 1.
        String[][] fields = {{"fld_outlet_id", id}, {"fld_outlet_name", name}, {"fld_outlet_person", "Owner " + id},
                {"fld_outletper_mobile", mobile}, {"fld_outlet_address", "Market Yard"}, {"fld_outlet_state", "27"},
                {"fld_outlet_district", "521"}, {"fld_outlet_taluka", "4202"}, {"fld_latitude", String.valueOf(latitude)},
                {"fld_longitude", String.valueOf(longitude)}, {"type", "Dealer"}, {"user_id", "1"}};
        for (String[] field : fields) {
            outlet.addProperty(field[0], field[1]);
        }
        // Appends straight to the backend's store without a request, so the app sees the outlet
        // only on its next list load.
        backend.outlet.outlets().add(outlet);
        return outlet;
    }

    @Test
    public void addedDealerIsListedUnderItsTypeOnly() throws Exception {
        // With isAttend false, tapping Add shows the IN punch prompt instead of the form.
        prefs().edit().putBoolean("isAttend", false).commit();
        RecyclerView rv = open(R.id.nav_dealers);
        // The first list call carries the logged-in user id and the latitude stored in setUp.
        assertEquals("1", backend.calls("getNearByOutlets").get(0).field("user_id"));
        assertEquals("18.5204", backend.calls("getNearByOutlets").get(0).field("latitude"));
        TextView add = shown().getView().findViewById(R.id.tv_pin_location);
        assertEquals("ADD DEALER", add.getText().toString());
        add.performClick();
        assertEquals("Currently you don't have done IN Punch, Do it Now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // the IN punch through Act_Home writes isAttend while the list stays open
        prefs().edit().putBoolean("isAttend", true).commit();
        add.performClick();
        TestSupport.idleUntil(() -> shown() instanceof Fragment_Outlet_Details);
        View form = shown().getView();
        assertEquals("Shop Name *", ((EditText) form.findViewById(R.id.et_outlet_name)).getHint().toString());

        // The empty form is refused before any request, so pin_location has no recorded calls.
        submit(form);
        assertEquals("Please Enter Shope Name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.calls("pin_location").size());

        type(form, R.id.et_outlet_name, "Shree Krishi Kendra");
        type(form, R.id.et_contact_person, "Mahesh Pawar");
        type(form, R.id.et_mobile_no, "9822000501");
        type(form, R.id.et_address, "Main Road, Baramati");
        pick(form, R.id.spinner_state_name, "Maharashtra");
        pick(form, R.id.spinner_dist_name, "Pune");
        pick(form, R.id.spinner_taluka_name, "Baramati");
        // A successful add reloads the list, which is the second getNearByOutlets call.
        submit(form);
        TestSupport.idleUntil(() -> backend.calls("getNearByOutlets").size() == 2);
        // The new outlet is the last one in the store. Its latitude comes from setUp, and its
        // taluka id comes from the spinner pick.
        JsonObject stored = backend.outlet.outlets().get(backend.outlet.outlets().size() - 1).getAsJsonObject();
        assertEquals("Shree Krishi Kendra", stored.get("fld_outlet_name").getAsString());
        assertEquals("Dealer", stored.get("type").getAsString());
        assertEquals("1", stored.get("user_id").getAsString());
        assertEquals("4202", stored.get("fld_outlet_taluka").getAsString());
        assertEquals("18.5204", stored.get("fld_latitude").getAsString());
        rv = list();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Shree Krishi Kendra", name(rv, 0));
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.imgPinLocation).getVisibility());

        // the same mobile number again
        shown().getView().findViewById(R.id.tv_pin_location).performClick();
        TestSupport.idleUntil(() -> shown() instanceof Fragment_Outlet_Details);
        View again = shown().getView();
        type(again, R.id.et_outlet_name, "Ganesh Agro");
        type(again, R.id.et_contact_person, "Ganesh More");
        type(again, R.id.et_mobile_no, "9822000501");
        type(again, R.id.et_address, "Station Road");
        pick(again, R.id.spinner_state_name, "Maharashtra");
        pick(again, R.id.spinner_dist_name, "Pune");
        pick(again, R.id.spinner_taluka_name, "Haveli");
        submit(again);
        // The duplicate still makes a second pin_location call, which is answered with the
        // duplicate-mobile toast. The store's outlet count is then checked.
        TestSupport.idleUntil(() -> backend.calls("pin_location").size() == 2);
        TestSupport.idleUntil(() -> "Dealer Already Exits Mobile Number.....!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, backend.outlet.outlets().size());

        // Distributors use the same list screen with type Distributor on the third list call. The
        // new outlet is a Dealer, so this list is empty.
        rv = open(R.id.nav_distributors);
        assertEquals("Distributor", backend.calls("getNearByOutlets").get(2).field("type"));
        assertEquals("ADD DISTRIBUTOR", ((TextView) shown().getView().findViewById(R.id.tv_pin_location)).getText().toString());
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void editChangesTheOutletAndReturnsToTheList() throws Exception {
        // 18.5205 is 0.0001 degree of latitude, about 11 m, north of the setUp location.
        store("7", "Patil Agro", "9822000107", 18.5205, 73.8567);
        RecyclerView rv = open(R.id.nav_dealers);
        // Baseline count of Volley network threads, taken while the list's queue is running.
        long threads = volleyThreads();
        // no location known any more, and no fix comes
        prefs().edit().putString("currentLatitude", "0").putString("currentLongitude", "0").commit();
        // the drawer put the list on the back stack: the update pops only the form
        rv.getChildAt(0).findViewById(R.id.ll_edit).performClick();
        TestSupport.idleUntil(() -> shown() instanceof Fragment_Outlet_Details);
        View form = shown().getView();
        // The form opens with the stored outlet's values. The taluka spinner is filled later, so
        // the test waits for its selection.
        assertEquals("Patil Agro", ((EditText) form.findViewById(R.id.et_outlet_name)).getText().toString());
        Spinner taluka = form.findViewById(R.id.spinner_taluka_name);
        TestSupport.idleUntil(() -> taluka.getSelectedItem() != null && taluka.getSelectedItem().toString().equals("Baramati"));
        assertEquals("Pune", ((Spinner) form.findViewById(R.id.spinner_dist_name)).getSelectedItem().toString());

        type(form, R.id.et_outlet_name, "Patil Agro Agencies");
        type(form, R.id.et_mobile_no2, "9822000207");
        // With coordinates of 0 no location is found, and after the 30 s fallback an alert with
        // the location error title is shown.
        submitWaitingForAFix(form);
        assertEquals("Unable to get Current Location.!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Restoring a location lets the next submit go through.
        prefs().edit().putString("currentLatitude", "18.5204").putString("currentLongitude", "73.8567").commit();
        submit(form);
        TestSupport.idleUntil(() -> backend.calls("update_pin_location").size() == 1);
        TestSupport.idleUntil(() -> shown() instanceof Fragment_Pin_Location);
        assertEquals("18.5204", backend.calls("update_pin_location").get(0).field("latitude"));
        // the form's request queue went with the form
        TestSupport.idleUntil(() -> volleyThreads() == threads);
        // The stored outlet holds the edited name, the second mobile in fld_outlet_mobile, and the
        // unchanged taluka.
        JsonObject stored = backend.outlet.outlet("7");
        assertEquals("Patil Agro Agencies", stored.get("fld_outlet_name").getAsString());
        assertEquals("9822000207", stored.get("fld_outlet_mobile").getAsString());
        assertEquals("4202", stored.get("fld_outlet_taluka").getAsString());
        // One back-stack entry is left, the list's.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());

        shown().getView().findViewById(R.id.imgRefresh).performClick();
        // Refresh makes the second getNearByOutlets call, and the list then shows the new name.
        TestSupport.idleUntil(() -> backend.calls("getNearByOutlets").size() == 2);
        rv = list();
        assertEquals("Patil Agro Agencies", name(rv, 0));
    }

    @Test
    public void remarkWithinTheRadiusAppearsInItsList() throws Exception {
        // The first outlet is 0.0004 degree, about 44 m, from the setUp latitude. The second is
        // 0.1 degree, about 11 km, away, so only the first is within the remark radius.
        store("1", "Near Agro", "9822000001", 18.5208, 73.8567);
        store("2", "Far Agro", "9822000002", 18.6204, 73.8567);
        RecyclerView rv = open(R.id.nav_dealers);
        long threads = volleyThreads();
        assertEquals("Near Agro", name(rv, 0));
        // Row 1 is the far outlet. Its pin icon is hidden, and tapping its remark button leaves
        // the list shown.
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.imgPinLocation).getVisibility());
        rv.getChildAt(1).findViewById(R.id.ll_add_remark).performClick();
        TestSupport.idle();
        assertTrue(shown() instanceof Fragment_Pin_Location);

        rv.getChildAt(0).findViewById(R.id.ll_add_remark).performClick();
        // Tapping the near outlet opens its remarks and requests the remark list for outlet 1,
        // which is empty so far.
        TestSupport.idleUntil(() -> backend.calls("remark_list").size() == 1);
        assertEquals("1", backend.calls("remark_list").get(0).field("outlet_id"));
        TestSupport.idleUntil(() -> "No record found..!".equals(ShadowToast.getTextOfLatestToast()));
        View remarkForm = shown().getView();
        ((EditText) remarkForm.findViewById(R.id.et_remark)).setText("Asked for the new price list");
        // The remark form waits for a location as the edit form does. After 30 s it sends
        // add_remark and returns to the list.
        submitWaitingForAFix(remarkForm);
        TestSupport.idleUntil(() -> backend.calls("add_remark").size() == 1);
        TestSupport.idleUntil(() -> shown() instanceof Fragment_Pin_Location);
        assertEquals("Asked for the new price list", backend.outlet.remarks.get(0).get("fld_remark"));
        // The remark screen's request queue must be stopped as well.
        TestSupport.idleUntil(() -> volleyThreads() == threads);

        rv.getChildAt(0).findViewById(R.id.ll_add_remark).performClick();
        // Reopening the screen shows the saved remark as its only row.
        TestSupport.idleUntil(() -> shown() instanceof Fragment_Add_Remark
                && ((RecyclerView) shown().getView().findViewById(R.id.rv_remark)).getChildCount() == 1);
        View row = ((RecyclerView) shown().getView().findViewById(R.id.rv_remark)).getChildAt(0);
        assertEquals("Ramesh Patil", ((TextView) row.findViewById(R.id.tv_emp_name)).getText().toString());
        assertEquals("Asked for the new price list", ((TextView) row.findViewById(R.id.tv_remark)).getText().toString());
        // The stored date is split on dashes and shown with its three parts reversed, followed by
        // a line break and the time, so a-b-c shows as c-b-a.
        String[] date = backend.outlet.remarks.get(0).get("fld_date").split("-");
        assertEquals(date[2] + "-" + date[1] + "-" + date[0] + "\n" + backend.outlet.remarks.get(0).get("fld_time"),
                ((TextView) row.findViewById(R.id.tv_date)).getText().toString());

        // a remark the server fails to save can be sent again
        backend.route("add_remark", request -> Map.of("status", "error"));
        View again = shown().getView();
        ((EditText) again.findViewById(R.id.et_remark)).setText("Wants a visit next week");
        submit(again);
        TestSupport.idleUntil(() -> "Internal Server Error, \n Please Try Again..!".equals(ShadowToast.getTextOfLatestToast()));
        // The submit button is enabled again after the failure, so the remark can be sent again.
        assertTrue(again.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void nextPageKeepsTheSearch() throws Exception {
        // Ten outlets named Krishi sit at the setUp location. Twenty-five named Agro sit 0.001
        // degree, about 111 m, farther north.
        for (int i = 0; i < 10; i++) {
            store(String.valueOf(100 + i), "Krishi " + i, "98220001" + (10 + i), 18.5204, 73.8567);
        }
        for (int i = 0; i < 25; i++) {
            store(String.valueOf(200 + i), "Agro " + i, "98220002" + (10 + i), 18.5214, 73.8567);
        }
        RecyclerView rv = open(R.id.nav_dealers);
        long threads = volleyThreads();
        // The first page holds 20 of the 35 outlets.
        assertEquals(20, rv.getAdapter().getItemCount());
        EditText search = shown().getView().findViewById(R.id.atv_dealer_name);
        search.setText("agro");
        TestSupport.idleUntil(() -> backend.calls("getNearByOutlets").size() == 2);
        RecyclerView searched = list();
        // Scrolling far past the end asks for the next page.
        searched.scrollBy(0, 100000);
        TestSupport.idleUntil(() -> backend.calls("getNearByOutlets").size() >= 3);
        assertEquals("agro", backend.calls("getNearByOutlets").get(2).field("searchText"));
        // The third call keeps the search text and starts at 20, after the first page. Its 5
        // results bring the list to 20 + 5 = 25.
        assertEquals("20", backend.calls("getNearByOutlets").get(2).field("startLimit"));
        TestSupport.idleUntil(() -> searched.getAdapter().getItemCount() == 25);
        // the last page came back short: no further page is asked for
        searched.scrollBy(0, 100000);

        // clearing the search brings back the nearest outlets of any name
        search.setText("");
        // The fourth call has an empty search and starts from 0 again, and the list goes back to
        // one page of 20.
        TestSupport.idleUntil(() -> backend.calls("getNearByOutlets").size() >= 4 && searched.getAdapter().getItemCount() == 20);
        assertEquals("", backend.calls("getNearByOutlets").get(3).field("searchText"));
        assertEquals("0", backend.calls("getNearByOutlets").get(3).field("startLimit"));

        // refresh while a search is on its way: the emptied list keeps no stale rows to scroll or tap
        CountDownLatch answer = new CountDownLatch(1);
        // Each list request now blocks until the latch opens, for at most 10 s, and then answers
        // with an empty array, so a request is still open when refresh is tapped.
        backend.route("getNearByOutlets", request -> {
            answer.await(10, TimeUnit.SECONDS);
            return "[]";
        });
        search.setText("krishi");
        TestSupport.idleUntil(() -> lastSearch().equals("krishi"));
        shown().getView().findViewById(R.id.imgRefresh).performClick();
        // Scrolling both ways on the emptied list must not throw or reach removed rows.
        searched.scrollBy(0, -100000);
        searched.scrollBy(0, 100000);
        // Releases the blocked requests so their answers arrive.
        answer.countDown();
        View loading = shown().getView().findViewById(R.id.pbDealer);
        // The wait ends when the last request is the refresh's, with no search text, and loading
        // has finished.
        TestSupport.idleUntil(() -> lastSearch().isEmpty() && loading.getVisibility() == View.GONE);
        // No extra Volley thread is left running after the refresh.
        assertEquals(threads, volleyThreads());
    }
}
