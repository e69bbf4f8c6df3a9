/*
 * Drives the stock entry screen of Act_Home under Robolectric against the in-memory Backend server
 * on loopback, with each test getting a fresh server, login and activity. setUp opens the stock
 * menu item, which shows Act_Home.popup_dialog for the stock date and dealer search. The helpers
 * then pick a dealer, fill product rows in the screen's RecyclerView, sign on the drawing pad and
 * submit. Each test then checks what reached the server: the recorded calls and the parsed stock,
 * or a toast when a route fails or refuses.
 */
package com.selnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnoren.backend.Backend;
import com.selnoren.greendaodb.TblStockProductsDao;
import com.selnoren.making.Act_Home;
import com.selnoren.utils.App;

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

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StockTest {

    /**
     * A new server for each test, so its recorded calls and stored stocks start over; tearDown
     * stops it.
     */
    private Backend backend;
    private ActivityController<Act_Home> controller;
    private Act_Home home;
    /**
     * The app's local greenDAO table of stock rows; the first test expects it to be empty after a
     * successful submit.
     */
    private TblStockProductsDao table;

    @Before
    public void setUp() throws Exception {
        // Points ClassGlobal.Base_Url and IMAGE_URL at this server, so it must run before the
        // activity is built.
        backend = TestSupport.startBackend();
        // Writes the login preferences and grants permissions before Act_Home starts, so no login
        // screen or permission dialog gets in the way.
        TestSupport.logIn();
        // a static: FragmentSignature keeps the first name it is given
        ClassGlobal.SIGNATURE_IMAGE_NAME = "";
        table = ((App) RuntimeEnvironment.getApplication()).getDaoSession().getTblStockProductsDao();
        // setup() takes the activity through create, start and resume, so its views exist for the
        // menu action that follows.
        controller = Robolectric.buildActivity(Act_Home.class).setup();
        home = controller.get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_stock, 0);
        // Runs the queued main-looper work, so the stock screen and popup_dialog exist before a
        // test touches them.
        TestSupport.idle();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the bound item view at an adapter position in a RecyclerView found under parent. The
     * rows arrive over HTTP from the server thread, so it scrolls there and idles until a view
     * holder is bound. It fails with "timed out" after 10 s if the list never gets that many rows.
     */
    private static View row(View parent, int list, int position) throws Exception {
        RecyclerView recyclerView = parent.findViewById(list);
        recyclerView.scrollToPosition(position);
        TestSupport.idleUntil(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String product(int position) throws Exception {
        return ((TextView) row(home.getWindow().getDecorView(), R.id.recyclerView, position).findViewById(R.id.tvProductName)).getText().toString();
    }

    /** Picks the first dealer found for the text in the dealer dialog; the first category's products load. */
    private void dealer(String search) throws Exception {
        ((EditText) Act_Home.popup_dialog.findViewById(R.id.mSearchBox)).setText(search);
        // Waits for the search results and clicks the first dealer, which closes the choice and
        // starts the product load.
        row(Act_Home.popup_dialog.getWindow().getDecorView(), R.id.mRecyclerView, 0).findViewById(R.id.llSelectDealer).performClick();
        // Used only as a wait: it returns once product row 0 is bound, that is, once the first
        // category's products have been received.
        row(home.getWindow().getDecorView(), R.id.recyclerView, 0);
    }

    /** Enters cases and units on a product row and waits for its computed total. */
    private void enter(int position, String cases, String units, String total) throws Exception {
        View row = row(home.getWindow().getDecorView(), R.id.recyclerView, position);
        ((EditText) row.findViewById(R.id.etClosingStockCases)).setText(cases);
        ((EditText) row.findViewById(R.id.etClosingStockUnits)).setText(units);
        // The total is worked out by the screen itself, possibly after the text changes. Waiting
        // for the exact string makes a wrong sum fail as a timeout here.
        TestSupport.idleUntil(() -> total.equals(((EditText) row.findViewById(R.id.etClosingStockTotal)).getText().toString()));
    }

    /** Signs on the pad opened over the screen, saves (uploads) and confirms. */
    private void sign() throws Exception {
        home.findViewById(R.id.img_signature).performClick();
        TestSupport.idle();
        View pad = home.findViewById(R.id.drawingView);
        // Gives the pad a 200 by 100 size, so the stroke from (20,20) to (180,80) lies inside it.
        pad.layout(0, 0, 200, 100);
        // A down, move and up sequence draws one stroke, so there is something to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 180, 80, 0));
        home.findViewById(R.id.btn_save).performClick();
        // Saving uploads the picture to the server, so the test idles until the alert with the
        // success message shows.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Signature Uploaded Successfully..!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Confirms the alert; the signature name is then held in ClassGlobal.SIGNATURE_IMAGE_NAME,
        // which the first test checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void stockIsStoredWithItsDateCategoryAndRowsAndTheTableCleared() throws Exception {
        Act_Home.popup_dialog.findViewById(R.id.etStockDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so (2024, 2, 15) is 15 March 2024, which shows as "15-03-2024"
        // below.
        picker.updateDate(2024, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dealer("shree");
        // After a dealer is chosen, the header shows the dealer's name followed by the chosen date
        // in brackets.
        assertEquals("Shree Krishi Kendra(15-03-2024)", ((TextView) home.findViewById(R.id.tvDealerName)).getText().toString());
        // the dealer's closing stock of 31-01-2024 is the opening stock
        assertEquals("4.0", ((TextView) row(home.getWindow().getDecorView(), R.id.recyclerView, 0).findViewById(R.id.tvOpeningStock)).getText().toString());

        // another tab loads from the server; back on the first, its cached rows show again
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // Selecting tab 1 makes the second getProductStock call; the first one loaded tab 0.
        TestSupport.idleUntil(() -> backend.calls("getProductStock").size() == 2);
        assertEquals("Mancozeb 75% WP 1 kg", product(0));
        tabs.getTabAt(0).select();
        TestSupport.idle();
        assertEquals("Neem Oil 500 ml", product(0));
        assertEquals("Chlorpyrifos 20% EC 250 ml", product(2));
        // The count is still 2 after going back to tab 0, so tab 0's rows came from the cache and
        // not from a new request.
        assertEquals(2, backend.calls("getProductStock").size());

        enter(0, "2", "5", "25.0");
        // Row 1 is skipped on purpose, so only two of the three rows carry stock.
        enter(2, "1", "3", "23.0");
        assertEquals("281.75", ((EditText) row(home.getWindow().getDecorView(), R.id.recyclerView, 2).findViewById(R.id.etClosingStockValue)).getText().toString());
        sign();
        home.findViewById(R.id.btnSubmitStock).performClick();
        TestSupport.idleUntil(() -> "Stock saved successfully.!".equals(ShadowToast.getTextOfLatestToast()));

        // The stock saved by this submit is read at index 1 of the server's list.
        JsonObject stock = backend.stock.stocks.get(1);
        assertEquals("15-03-2024", stock.get("stockDate").getAsString());
        assertEquals("101", stock.get("dealerId").getAsString());
        assertEquals("11", stock.get("categoryId").getAsString());
        // The posted signature name must equal the file that was uploaded under uploads/signature.
        assertEquals(ClassGlobal.SIGNATURE_IMAGE_NAME, stock.get("digitalSignature").getAsString());
        assertTrue(Files.exists(backend.uploads.resolve("signature").resolve(ClassGlobal.SIGNATURE_IMAGE_NAME)));
        JsonArray rows = stock.getAsJsonArray("rows");
        // Only rows with entries are posted: positions 0 and 2 give product ids 301 and 303, and
        // position 1 is left out.
        assertEquals(2, rows.size());
        JsonObject neem = rows.get(0).getAsJsonObject();
        assertEquals(301, neem.get("productDetailsId").getAsLong());
        assertEquals(11, neem.get("categoryId").getAsInt());
        assertEquals(25.0, neem.get("closingStock").getAsDouble(), 0.001);
        assertEquals(2.0, neem.get("closingStockCases").getAsDouble(), 0.001);
        assertEquals(5.0, neem.get("closingStockUnits").getAsDouble(), 0.001);
        assertEquals(637.5, neem.get("closingStockValue").getAsDouble(), 0.001);
        assertEquals(303, rows.get(1).getAsJsonObject().get("productDetailsId").getAsLong());
        assertEquals(23.0, rows.get(1).getAsJsonObject().get("closingStock").getAsDouble(), 0.001);
        // The local table is emptied once the server accepts the stock.
        assertEquals(0, table.count());
        // A successful submit starts Act_Home again.
        assertEquals(Act_Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nothingEnteredIsNotPosted() throws Exception {
        dealer("ganesh");
        // Signs first, so that the empty rows are the only thing missing when submit is pressed.
        sign();
        home.findViewById(R.id.btnSubmitStock).performClick();
        TestSupport.idle();
        assertEquals("Please Add Stock For Atleast One Item", ShadowToast.getTextOfLatestToast());
        // No addStock request was recorded, so the check stopped the submit inside the app.
        assertTrue(backend.calls("addStock").isEmpty());
    }

    @Test
    public void dealerSearchAsksAgainForNewTextAndShowsAServerError() throws Exception {
        EditText search = Act_Home.popup_dialog.findViewById(R.id.mSearchBox);
        RecyclerView dealers = Act_Home.popup_dialog.findViewById(R.id.mRecyclerView);
        search.setText("shree");
        // Each search text leads to a new request; "shree" gives two dealers and "patil" one, and
        // the waits check that the list follows each new text.
        TestSupport.idleUntil(() -> dealers.getAdapter() != null && dealers.getAdapter().getItemCount() == 2);
        search.setText("patil");
        TestSupport.idleUntil(() -> dealers.getAdapter().getItemCount() == 1);
        assertEquals("Patil Agro Agencies", ((TextView) row(Act_Home.popup_dialog.getWindow().getDecorView(), R.id.mRecyclerView, 0).findViewById(R.id.tvDealerName)).getText().toString());

        // A handler that throws makes Backend.answer reply 500 with {"status":"error"}, which the
        // screen turns into its error_message toast.
        backend.route("getTalukaWiseOutletForOrder", request -> {
            throw new IllegalStateException("down");
        });
        search.setText("ganesh");
        TestSupport.idleUntil(() -> home.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void categoriesServerErrorShowsTheMessage() throws Exception {
        backend.route("getProductsForStock", request -> {
            throw new IllegalStateException("down");
        });
        ((EditText) Act_Home.popup_dialog.findViewById(R.id.mSearchBox)).setText("shree");
        // Clicks the dealer directly instead of using dealer(), which would wait for a product row
        // that never comes once the category route fails.
        row(Act_Home.popup_dialog.getWindow().getDecorView(), R.id.mRecyclerView, 0).findViewById(R.id.llSelectDealer).performClick();
        TestSupport.idleUntil(() -> home.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSecondSubmitAfterARefusalSendsEachRowOnce() throws Exception {
        dealer("shree");
        enter(0, "2", "5", "25.0");
        sign();
        // Refuses the first submit with status false, so the screen shows the refusal message and
        // keeps its rows.
        backend.route("addStock", request -> Backend.reply(false, "Stock not saved.!", null));
        home.findViewById(R.id.btnSubmitStock).performClick();
        TestSupport.idleUntil(() -> "Stock not saved.!".equals(ShadowToast.getTextOfLatestToast()));
        home.findViewById(R.id.btnSubmitStock).performClick();
        TestSupport.idleUntil(() -> backend.calls("addStock").size() == 2);
        // The second post carries one product, not two, so the rows kept from the refused attempt
        // are not added again.
        assertEquals(1, JsonParser.parseString(backend.calls("addStock").get(1).field("productsJson")).getAsJsonArray().size());
    }

    @Test
    public void enteredStockOutlivesPressingHome() throws Exception {
        dealer("shree");
        enter(0, "2", "5", "25.0");
        // Takes the activity through the callbacks of leaving with Home and coming back; the
        // entered row must survive this without being entered again.
        controller.pause().stop().restart().resume();
        TestSupport.idle();
        sign();
        home.findViewById(R.id.btnSubmitStock).performClick();
        TestSupport.idleUntil(() -> "Stock saved successfully.!".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray rows = backend.stock.stocks.get(1).getAsJsonArray("rows");
        // The kept row is posted exactly once, with its total of 25.
        assertEquals(1, rows.size());
        assertEquals(25.0, rows.get(0).getAsJsonObject().get("closingStock").getAsDouble(), 0.001);
    }
}
