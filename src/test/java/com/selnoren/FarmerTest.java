/*
 * Drives the farmer screens of Act_Home under Robolectric against a Backend started for each test.
 * setUp logs in, sets a location and opens the farmer list from the drawer, so every test begins
 * on a list of three seeded farmers. Tests act on views and dialogs, then check both the screen
 * and what Backend recorded: requests by name with their fields, and the stored farmer and remark
 * maps. Most waits go through runUntil, which advances the main looper's clock so timer-driven
 * screens move on.
 */
package com.selnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import com.google.android.material.navigation.NavigationView;
import com.selnoren.backend.Backend;
import com.selnoren.making.Act_Home;
import com.selnoren.making.adapter.RecyclerViewAdapterCrop;
import com.selnoren.model.CropDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Farmers from Act_Home's drawer: the list and its search, registration, edit and remarks. */
@RunWith(RobolectricTestRunner.class)
public class FarmerTest {

    /**
     * Started fresh in setUp and stopped in tearDown. Tests read its recorded calls and stored
     * farmers, and may replace the handler for a route.
     */
    private Backend backend;
    /**
     * Kept so a test can take the activity through pause, stop and destroy while a request is
     * still open.
     */
    private ActivityController<Act_Home> controller;
    private Act_Home home;

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, so the first getFramerList from the list screen is
        // recorded as call 0. The search test relies on this when it reads call 1 as the search.
        backend = TestSupport.startBackend();
        TestSupport.logIn();
        // commit() writes synchronously, so the flag is stored before the activity is built on the
        // next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("adasca", Context.MODE_PRIVATE).edit().putBoolean("isAttend", true).commit();
        controller = Robolectric.buildActivity(Act_Home.class).setup();
        home = controller.get();
        // A GPS location is given to the shadow LocationManager before the farmer screens open.
        // The fixes the remark and registration tests send later carry other coordinates.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(18.5204);
        location.setLongitude(73.8567);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_farmers, 0);
        TestSupport.idle();
        // The tests read rows by index: row 0 is Sunil Pawar (id 101), row 1 is id 102 and row 2
        // is Sunita More. They depend on the seeded data keeping this order.
        TestSupport.idleUntil(() -> list().getChildCount() == 3);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Generic so callers can assign to any view type without a cast. A wrong type fails with
     * ClassCastException at the assignment.
     */
    private <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    private RecyclerView list() {
        return view(R.id.recycleFarmer);
    }

    /**
     * Reads a laid-out child, not an adapter position, so the row must be on screen.
     */
    private String name(int row) {
        return ((TextView) list().getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Runs the clock on (the screens wait on timers) until done holds. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds. Each moves the looper clock on 100 ms, up to 50 s of virtual time,
        // and sleeps 10 ms of real time so backend threads can answer. The closing idleUntil then
        // waits on the same condition.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        TestSupport.idleUntil(done);
    }

    private void touch(View view) {
        // obtain(downTime 0, eventTime 0, ACTION_DOWN, x 0, y 0, meta 0) sends only a down event,
        // with no up, so it causes no click. The click or text is always given separately.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** The form's lookups loaded: no loading dialog left. */
    private void formLoaded() throws InterruptedException {
        // After a state is chosen, the call count is already above zero, so the dialog check is
        // what waits for the second load.
        TestSupport.idleUntil(() -> backend.calls("getCropAndIrigationDetails").size() > 0 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private void select(int spinner, int position) {
        ((Spinner) view(spinner)).setSelection(position);
        // Idled so the spinner's selection listener runs before the next step.
        TestSupport.idle();
    }

    private Map<String, String> storedFarmer(String name) {
        // Returns the first stored farmer with exactly this name, or null, so it can serve as a
        // runUntil condition.
        return backend.farmers.farmers.stream().filter(f -> f.get("fld_farmer_name").equals(name)).findFirst().orElse(null);
    }

    @Test
    public void listShowsTheUsersFarmersAndSearchNarrowsItAlsoWhenPaging() throws Exception {
        assertEquals("Sunil Pawar", name(0));
        assertEquals("Sunita More", name(2));
        EditText search = view(R.id.atv_dealer_name);
        search.setText("suni");
        // Typing "suni" leaves two rows. Call 1 must carry the text, since call 0 was the initial
        // load.
        runUntil(() -> list().getChildCount() == 2);
        assertEquals("suni", backend.calls("getFramerList").get(1).field("searchText"));
        assertEquals("Sunita More", name(1));

        // 25 matches: a search shows 20, and the next page keeps to the search
        for (int i = 1; i <= 25; i++) {
            // Copied from Anil Shinde, so the other fields are valid. This gives ids 201..225,
            // names Patil 1..25 and mobiles 9830000011..9830000035.
            Map<String, String> farmer = new LinkedHashMap<>(storedFarmer("Anil Shinde"));
            farmer.put("fld_farmer_id", String.valueOf(200 + i));
            farmer.put("fld_farmer_name", "Patil " + i);
            farmer.put("fld_mobile_no", "98300000" + (10 + i));
            backend.farmers.farmers.add(farmer);
        }
        search.setText("patil");
        // Twenty-five farmers match, but the first page holds 20.
        runUntil(() -> list().getAdapter().getItemCount() == 20);
        // Scrolling to the 20th row asks for the next page with startLimit "20", the offset past
        // the first page. The last five arrive, making 25.
        list().scrollToPosition(19);
        TestSupport.idleUntil(() -> list().getAdapter().getItemCount() > 20);
        assertEquals(25, list().getAdapter().getItemCount());
        Backend.Request page = backend.calls("getFramerList").get(backend.calls("getFramerList").size() - 1);
        assertEquals("20", page.field("startLimit"));
        assertEquals("patil", page.field("searchText"));

        // the last page is in: scrolling on at the end asks for no more
        int pages = backend.calls("getFramerList").size();
        list().scrollToPosition(0);
        TestSupport.idle();
        list().scrollToPosition(24);
        TestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(pages, backend.calls("getFramerList").size());

        // the box cut to two letters after a search: the next page still keeps to the search shown
        search.setText("pati");
        // The "pati" search is call index pages. Shortening the box to "pa" must not change the
        // paging call at index pages+1, which still sends "pati".
        runUntil(() -> backend.calls("getFramerList").size() == pages + 1 && list().getAdapter().getItemCount() == 20);
        search.setText("pa");
        list().scrollToPosition(19);
        TestSupport.idleUntil(() -> list().getAdapter().getItemCount() > 20);
        assertEquals("pati", backend.calls("getFramerList").get(pages + 1).field("searchText"));

        // a search that finds nobody, then another name
        search.setText("zzzz");
        // An empty result must still let a later search fill the list.
        runUntil(() -> list().getAdapter().getItemCount() == 0);
        search.setText("sunil");
        runUntil(() -> list().getAdapter().getItemCount() == 1);
        assertEquals("Sunil Pawar", name(0));
    }

    @Test
    public void cropAcreageStaysWithItsRowWhenRowsAreReused() {
        // Forty crops with ids "0".."39". Acreage starts null, which the check below maps to an
        // empty box.
        ArrayList<CropDetails> crops = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            crops.add(new CropDetails(String.valueOf(i), "Crop " + i));
        }
        // The list sits in home's content view at 400 px tall, so only a few rows are bound at a
        // time and scrolling reuses holders.
        RecyclerView rows = new RecyclerView(home);
        rows.setLayoutManager(new LinearLayoutManager(home));
        rows.setAdapter(new RecyclerViewAdapterCrop(home, crops, new SparseBooleanArray()));
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(rows, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        TestSupport.idle();
        // scrolled down bit by bit, so that rows leaving the top come back lower down
        for (int step = 0; step < 60; step++) {
            // On each step, every visible box must show its own crop's acreage, and then gets its
            // position written in. A reused holder showing the previous crop's text, or writing
            // into the previous crop, fails here or in the loop at the end.
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                int position = rows.getChildAdapterPosition(row);
                assertEquals(crops.get(position).getAcer() == null ? "" : crops.get(position).getAcer(),
                        ((EditText) row.findViewById(R.id.etAcer)).getText().toString());
                ((EditText) row.findViewById(R.id.etAcer)).setText(String.valueOf(position));
            }
            // Sixty steps of 100 px reach the end of the list; the assert below checks that the
            // last child is position 39.
            rows.scrollBy(0, 100);
            TestSupport.idle();
        }
        assertEquals(39, rows.getChildAdapterPosition(rows.getChildAt(rows.getChildCount() - 1)));
        // Every crop holds either nothing or its own index.
        for (int i = 0; i < crops.size(); i++) {
            assertTrue("crop " + i + ": " + crops.get(i).getAcer(), crops.get(i).getAcer() == null || crops.get(i).getAcer().equals(String.valueOf(i)));
        }
    }

    @Test
    public void registersAFarmerWithTheTickedCropsOnce() throws Exception {
        view(R.id.btnAddFarmer).performClick();
        TestSupport.idle();
        formLoaded();
        ((EditText) view(R.id.et_farmer_name)).setText("Ganesh Jadhav");
        ((EditText) view(R.id.et_address)).setText("Near school");
        ((EditText) view(R.id.et_mobile_no)).setText("9822000001");
        ((EditText) view(R.id.et_village)).setText("Saswad");
        // Choosing a state loads more lookups, hence another formLoaded before the district.
        select(R.id.spinner_state_name, 1);
        formLoaded();
        select(R.id.spinner_dist_name, 1);
        select(R.id.spinner_taluka_name, 2);
        select(R.id.spinner_spicial_person_cate, 2);

        // The crop rows are Onion, Grapes and Sugarcane at 0, 1 and 2.
        view(R.id.trLandDetails).performClick();
        Dialog crops = ShadowDialog.getLatestDialog();
        RecyclerView rows = crops.findViewById(R.id.rv_crop);
        TestSupport.idle();
        View onion = rows.getChildAt(0), grapes = rows.getChildAt(1), sugarcane = rows.getChildAt(2);
        // Onion ticked with acres, then unticked
        touch(onion.findViewById(R.id.alertCheckbox));
        onion.findViewById(R.id.alertCheckbox).performClick();
        touch(onion.findViewById(R.id.etAcer));
        ((EditText) onion.findViewById(R.id.etAcer)).setText("5");
        onion.findViewById(R.id.alertCheckbox).performClick();
        // Grapes: irrigation chosen before the tick
        ((Spinner) grapes.findViewById(R.id.spinnerIrrigationType)).setSelection(2);
        TestSupport.idle();
        grapes.findViewById(R.id.alertCheckbox).performClick();
        ((EditText) grapes.findViewById(R.id.etAcer)).setText("2.5");
        sugarcane.findViewById(R.id.alertCheckbox).performClick();
        ((EditText) sugarcane.findViewById(R.id.etAcer)).setText("3");
        ((Spinner) sugarcane.findViewById(R.id.spinnerIrrigationType)).setSelection(3);
        TestSupport.idle();
        crops.findViewById(R.id.tv_ok).performClick();
        assertEquals("Grapes (2.5), Sugarcane (3)", ((TextView) view(R.id.tvCrop)).getText().toString());

        view(R.id.tvProduct).performClick();
        Dialog products = ShadowDialog.getLatestDialog();
        RecyclerView productRows = products.findViewById(R.id.rv_crop);
        TestSupport.idle();
        // Product rows 0 and 2 map to ids 5 and 7. These are stored as "5,7" with no space, while
        // crop lists use ", ".
        productRows.getChildAt(0).findViewById(R.id.rl_select_row).performClick();
        productRows.getChildAt(2).findViewById(R.id.rl_select_row).performClick();
        products.findViewById(R.id.tv_ok).performClick();
        assertEquals("Humic Gold, Root Boost", ((TextView) view(R.id.tvProduct)).getText().toString());

        // a mobile number already stored is refused
        view(R.id.btn_submit).performClick();
        // The first submit uses 9822000001, which the test expects the backend to refuse. The
        // number is then changed and the form sent again.
        runUntil(() -> "Mobile No already exits.....!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) view(R.id.et_mobile_no)).setText("9822000099");
        view(R.id.btn_submit).performClick();
        runUntil(() -> storedFarmer("Ganesh Jadhav") != null);
        Map<String, String> farmer = storedFarmer("Ganesh Jadhav");
        assertEquals("2, 3", farmer.get("crop_id"));
        assertEquals("2.5, 3", farmer.get("acre"));
        assertEquals("2, 3", farmer.get("irrigation_id"));
        assertEquals("5,7", farmer.get("product_id"));
        // Spinner positions 1, 1, 2 and 2 resolve to the lookup ids 27, 521, 4202 and 2.
        assertEquals("27/521/4202/2", farmer.get("state_id") + "/" + farmer.get("dist_id") + "/" + farmer.get("taluka_id") + "/" + farmer.get("fld_category_id"));
        // Index 1 because the refused attempt was call 0. Here fld_total_acre is "2.5,3", without
        // the space used in acre.
        assertEquals("2.5,3", backend.calls("add_farmer_details").get(1).field("fld_total_acre"));
        // back on the list, which shows the new farmer
        TestSupport.idleUntil(() -> list() != null && list().getChildCount() == 4);
        assertEquals("Ganesh Jadhav", name(3));
    }

    @Test
    public void registrationWaitsForAFreshFixAndCanBeSentAgainAfterNoFix() throws Exception {
        view(R.id.btnAddFarmer).performClick();
        TestSupport.idle();
        formLoaded();
        ((EditText) view(R.id.et_farmer_name)).setText("Ganesh Kale");
        ((EditText) view(R.id.et_address)).setText("Station road");
        ((EditText) view(R.id.et_mobile_no)).setText("9822000077");
        ((EditText) view(R.id.et_village)).setText("Jejuri");
        select(R.id.spinner_state_name, 1);
        formLoaded();
        select(R.id.spinner_dist_name, 1);
        select(R.id.spinner_taluka_name, 1);
        select(R.id.spinner_spicial_person_cate, 1);

        // the crop is found through the dialog's search box and ticked there
        view(R.id.trLandDetails).performClick();
        Dialog crops = ShadowDialog.getLatestDialog();
        RecyclerView rows = crops.findViewById(R.id.rv_crop);
        TestSupport.idle();
        ((EditText) crops.findViewById(R.id.atv_crop_name)).setText("sug");
        TestSupport.idle();
        View sugarcane = rows.getChildAt(0);
        assertEquals("Sugarcane", ((TextView) sugarcane.findViewById(R.id.alertTextView)).getText().toString());
        touch(sugarcane.findViewById(R.id.alertCheckbox));
        sugarcane.findViewById(R.id.alertCheckbox).performClick();
        touch(sugarcane.findViewById(R.id.etAcer));
        ((EditText) sugarcane.findViewById(R.id.etAcer)).setText("3");
        ((Spinner) sugarcane.findViewById(R.id.spinnerIrrigationType)).setSelection(3);
        TestSupport.idle();
        ((EditText) crops.findViewById(R.id.atv_crop_name)).setText("");
        TestSupport.idle();
        crops.findViewById(R.id.tv_ok).performClick();
        assertEquals("Sugarcane (3)", ((TextView) view(R.id.tvCrop)).getText().toString());

        view(R.id.tvProduct).performClick();
        Dialog products = ShadowDialog.getLatestDialog();
        TestSupport.idle();
        ((RecyclerView) products.findViewById(R.id.rv_crop)).getChildAt(1).findViewById(R.id.rl_select_row).performClick();
        products.findViewById(R.id.tv_ok).performClick();

        // no fix: the alert, and the button can be pressed again
        view(R.id.btn_submit).performClick();
        // Passed after the press. The test expects the alert, no add_farmer_details call and a
        // button that can still be pressed.
        TestSupport.fix(home, 0.0, 0.0, false);
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, backend.calls("add_farmer_details").size());
        assertTrue(view(R.id.btn_submit).isClickable());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // a fix that comes a few seconds after the press is the one sent
        view(R.id.btn_submit).performClick();
        // Comes after the second press. The sent coordinates must be these, not the
        // 18.5204/73.8567 from setUp.
        TestSupport.fix(home, 18.61, 73.91, false);
        runUntil(() -> storedFarmer("Ganesh Kale") != null);
        Backend.Request sent = backend.calls("add_farmer_details").get(0);
        assertEquals("18.61/73.91", sent.field("latitude") + "/" + sent.field("longitude"));
        Map<String, String> farmer = storedFarmer("Ganesh Kale");
        // Crop 3 with 3 acres, irrigation 3 and product 6.
        assertEquals("3|3|3|6", farmer.get("crop_id") + "|" + farmer.get("acre") + "|" + farmer.get("irrigation_id") + "|" + farmer.get("product_id"));
    }

    @Test
    public void leavingTheFormStopsItsRequestThreads() throws Exception {
        // Counts live dispatcher threads before the form opens. After popping the form, up to 5 s
        // of real time is allowed for the count to fall back.
        long before = dispatchers();
        view(R.id.btnAddFarmer).performClick();
        TestSupport.idle();
        formLoaded();
        home.getSupportFragmentManager().popBackStack();
        TestSupport.idle();
        long deadline = System.currentTimeMillis() + 5000;
        while (dispatchers() > before && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(dispatchers() <= before);
    }

    private long dispatchers() {
        // Counts every live Volley NetworkDispatcher in the JVM, so those of queues already
        // running are in the baseline.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void registrationWithoutANameIsNotSent() throws Exception {
        view(R.id.btnAddFarmer).performClick();
        TestSupport.idle();
        formLoaded();
        view(R.id.btn_submit).performClick();
        // With an empty form the name is checked first. After 2 more virtual seconds, still no add
        // call may have been made.
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please Enter Farmer Name", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, backend.calls("add_farmer_details").size());
    }

    @Test
    public void editRestoresTheFormAndChangesTheStoredFarmer() throws Exception {
        list().getChildAt(0).findViewById(R.id.ll_edit).performClick();
        TestSupport.idle();
        formLoaded();
        // The taluka is restored only after the lookups load, so the test waits for position 2
        // before reading the form.
        TestSupport.idleUntil(() -> ((Spinner) view(R.id.spinner_taluka_name)).getSelectedItemPosition() == 2);
        assertEquals("Pune", ((Spinner) view(R.id.spinner_dist_name)).getSelectedItem().toString());
        assertEquals("Onion (2), Grapes (1.5)", ((TextView) view(R.id.tvCrop)).getText().toString());
        assertEquals("Humic Gold, Root Boost", ((TextView) view(R.id.tvProduct)).getText().toString());
        ((EditText) view(R.id.et_farmer_name)).setText("Sunil R Pawar");
        ((EditText) view(R.id.et_remark)).setText("Moved to drip");
        view(R.id.btn_submit).performClick();
        runUntil(() -> storedFarmer("Sunil R Pawar") != null);
        Map<String, String> farmer = storedFarmer("Sunil R Pawar");
        assertEquals("101", farmer.get("fld_farmer_id"));
        // Only the name changed. Crops "1, 2", acres "2, 1.5", irrigation "1, 3", products "5,7"
        // and taluka 4202 must come back as they were.
        assertEquals("1, 2|2, 1.5|1, 3|5,7|4202", farmer.get("crop_id") + "|" + farmer.get("acre") + "|" + farmer.get("irrigation_id")
                + "|" + farmer.get("product_id") + "|" + farmer.get("taluka_id"));
        assertEquals("Moved to drip", backend.farmers.remarks.get(0).get("fld_remark"));
    }

    @Test
    public void editKeepsEachPlaceAndIrrigationToItsOwnChoice() throws Exception {
        list().getChildAt(0).findViewById(R.id.ll_edit).performClick();
        TestSupport.idle();
        formLoaded();
        TestSupport.idleUntil(() -> ((Spinner) view(R.id.spinner_taluka_name)).getSelectedItemPosition() == 2);
        // Nashik has no Baramati: its taluka is to be chosen
        select(R.id.spinner_dist_name, 2);
        assertEquals("Nashik", ((Spinner) view(R.id.spinner_dist_name)).getSelectedItem().toString());
        assertEquals(0, ((Spinner) view(R.id.spinner_taluka_name)).getSelectedItemPosition());
        select(R.id.spinner_dist_name, 1);
        assertEquals(2, ((Spinner) view(R.id.spinner_taluka_name)).getSelectedItemPosition());

        view(R.id.trLandDetails).performClick();
        Dialog crops = ShadowDialog.getLatestDialog();
        RecyclerView rows = crops.findViewById(R.id.rv_crop);
        TestSupport.idle();
        View onion = rows.getChildAt(0), sugarcane = rows.getChildAt(2);
        // Sugarcane's irrigation chosen, then Onion's changed, then Sugarcane ticked
        ((Spinner) sugarcane.findViewById(R.id.spinnerIrrigationType)).setSelection(2);
        TestSupport.idle();
        ((Spinner) onion.findViewById(R.id.spinnerIrrigationType)).setSelection(3);
        TestSupport.idle();
        touch(sugarcane.findViewById(R.id.alertCheckbox));
        sugarcane.findViewById(R.id.alertCheckbox).performClick();
        touch(sugarcane.findViewById(R.id.etAcer));
        ((EditText) sugarcane.findViewById(R.id.etAcer)).setText("4");
        crops.findViewById(R.id.tv_ok).performClick();
        assertEquals("Onion (2), Grapes (1.5), Sugarcane (4)", ((TextView) view(R.id.tvCrop)).getText().toString());
        ((EditText) view(R.id.et_remark)).setText("Sugarcane added");
        view(R.id.btn_submit).performClick();
        // Waits on the update call, since the name is unchanged and storedFarmer cannot tell when
        // it has landed.
        runUntil(() -> backend.calls("update_farmer_detail").size() == 1);
        Map<String, String> farmer = storedFarmer("Sunil Pawar");
        assertEquals("1, 2, 3|2, 1.5, 4|3, 3, 2|4202", farmer.get("crop_id") + "|" + farmer.get("acre") + "|" + farmer.get("irrigation_id") + "|" + farmer.get("taluka_id"));
    }

    @Test
    public void remarkIsSentWithAFreshFixAndCanBeSentAgainAfterAServerError() throws Exception {
        // The handler throws for every remark, so the request fails and the test checks that
        // submit is enabled again.
        backend.route("add_remark_farmer", request -> {
            throw new IllegalStateException("down");
        });
        list().getChildAt(1).findViewById(R.id.ll_add_remark).performClick();
        // The toast shows that the farmer in row 1 has no remarks yet.
        TestSupport.idleUntil(() -> "No record found..!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) view(R.id.et_remark)).setText("Call after harvest");
        view(R.id.btn_submit).performClick();
        // Disabled at once on the press, before any fix arrives.
        assertFalse(view(R.id.btn_submit).isEnabled());
        TestSupport.fix(home, 18.61, 73.91, false);
        TestSupport.idleUntil(() -> backend.calls("add_remark_farmer").size() == 1 && view(R.id.btn_submit).isEnabled());
        Backend.Request sent = backend.calls("add_remark_farmer").get(0);
        assertEquals("18.61/73.91", sent.field("latitude") + "/" + sent.field("longitude"));
        assertEquals(1, ((ViewGroup) view(R.id.content_frame)).getChildCount() > 1 ? 1 : 0);
    }

    @Test
    public void remarkAnsweredAfterTheScreenIsGoneIsIgnored() throws Exception {
        // The latch holds the backend's answer until the activity is destroyed. The one-element
        // array lets the lambda record that the answer was sent.
        CountDownLatch answer = new CountDownLatch(1);
        boolean[] answered = {false};
        backend.route("add_remark_farmer", request -> {
            answer.await();
            answered[0] = true;
            return Map.of("status", "success");
        });
        list().getChildAt(1).findViewById(R.id.ll_add_remark).performClick();
        TestSupport.idleUntil(() -> "No record found..!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) view(R.id.et_remark)).setText("Call after harvest");
        view(R.id.btn_submit).performClick();
        TestSupport.fix(home, 18.61, 73.91, false);
        TestSupport.idleUntil(() -> backend.calls("add_remark_farmer").size() == 1);
        // The activity is destroyed while the request is still waiting on the latch, and only then
        // is the answer released.
        controller.pause().stop().destroy();
        answer.countDown();
        TestSupport.idleUntil(() -> answered[0]);
        // the answer reaches a fragment without its activity, and nothing breaks
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
    }

    @Test
    public void addedRemarkShowsInTheRemarkList() throws Exception {
        list().getChildAt(1).findViewById(R.id.ll_add_remark).performClick();
        TestSupport.idleUntil(() -> "No record found..!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) view(R.id.et_remark)).setText("Wants a demo plot");
        view(R.id.btn_submit).performClick();
        // Done once the call is made and the remark screen, found by rv_remark, is gone.
        runUntil(() -> backend.calls("add_remark_farmer").size() == 1 && view(R.id.rv_remark) == null);
        // Row 1 is the farmer with id 102.
        assertEquals("102", backend.calls("add_remark_farmer").get(0).field("farmer_id"));

        list().getChildAt(1).findViewById(R.id.ll_add_remark).performClick();
        TestSupport.idle();
        RecyclerView remarks = view(R.id.rv_remark);
        TestSupport.idleUntil(() -> remarks.getChildCount() == 1);
        View row = remarks.getChildAt(0);
        assertEquals("Ramesh Patil", ((TextView) row.findViewById(R.id.tv_emp_name)).getText().toString());
        assertEquals("Wants a demo plot", ((TextView) row.findViewById(R.id.tv_remark)).getText().toString());
        // The stored date's three dash-separated parts are reversed. A stored a-b-c must show as
        // c-b-a followed by a line break.
        String[] date = backend.farmers.remarks.get(0).get("fld_date").split("-");
        assertTrue(((TextView) row.findViewById(R.id.tv_date)).getText().toString().startsWith(date[2] + "-" + date[1] + "-" + date[0] + "\n"));
    }
}
