/*
 * Robolectric tests for the daily expense, other expense and leave forms and for the expense and
 * leave lists, all opened from Act_Home's drawer against a local backend. open fires a drawer item
 * and returns the view of the fragment now in content_frame. pick and select set a date picker or
 * a spinner and idle the main looper so their listeners run. openDailyExpense waits for the date
 * window, which it reads by reflection, and for the vehicle and parameter adapters. Several tests
 * use backend.route to make a call throw, hold back its reply or return a custom reply, then check
 * toasts, dialogs, recorded requests and uploaded files. Dates come from the real clock, so
 * expected values are formatted from Calendar instances at run time.
 */
package com.selnoren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selnoren.backend.Backend;
import com.selnoren.making.Act_Home;
import com.selnoren.making.Activity.ImagesSelectorActivity1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ExpenseLeaveTest {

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

    private View open(int navId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // If content_frame held no fragment, findFragmentById would return null and this line
        // would throw.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Sets the date on the date picker just shown and presses OK. */
    private static void pick(Calendar date) {
        // The latest dialog must be the date picker the last click opened; any other dialog makes
        // the cast fail.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are 0-based, which is the form updateDate expects, so the value is
        // passed through unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The OK button delivers the date; idling then runs the screen's date listener and
        // anything it posts.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Spinner spinner, String text) {
        // Compares each item's toString with the text and selects the first match; idling lets
        // onItemSelected run.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String format(Calendar date, String pattern) {
        // Locale.US keeps ASCII digits whatever the device locale, so the formatted dates match
        // what the app sends.
        return new SimpleDateFormat(pattern, Locale.US).format(date.getTime());
    }

    /** Opens Daily Expense and waits for its vehicles, parameters and date window (allow_day 3). */
    private View openDailyExpense() throws Exception {
        View screen = open(R.id.nav_daily_expense);
        Object fragment = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // AddEpenseDate is read by its private field name, so renaming that field breaks this
        // wait.
        TestSupport.idleUntil(() -> (int) ReflectionHelpers.getField(fragment, "AddEpenseDate") == 3
                && ((Spinner) screen.findViewById(R.id.spinner_traveling_mode)).getAdapter() != null
                && ((RecyclerView) screen.findViewById(R.id.rvExpenseParameters)).getAdapter() != null);
        return screen;
    }

    @Test
    public void dailyExpenseForPastDateIsStoredWithItsPictureThenBlockedAndListed() throws Exception {
        View screen = openDailyExpense();
        Spinner vehicles = screen.findViewById(R.id.spinner_traveling_mode);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Picking a date reloads the vehicles, which shows up as a new adapter instance and a
        // second getExpensesDateStatus call; the first call came from opening the screen.
        Object firstVehicles = vehicles.getAdapter();
        screen.findViewById(R.id.tv_expenses_date).performClick();
        pick(yesterday);
        TestSupport.idleUntil(() -> vehicles.getAdapter() != firstVehicles && backend.calls("getExpensesDateStatus").size() == 2);
        select(vehicles, "Bike");
        // Selecting a vehicle fills the travel amount from the loaded vehicle data; no amount is
        // typed here.
        assertEquals("210.00", ((EditText) screen.findViewById(R.id.et_traveling_amount)).getText().toString());

        // one parameter with its amount and a picture handed back by the picker
        screen.findViewById(R.id.llexpenseDialog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rvExpenseParameters);
        // Idling lets the dialog's RecyclerView bind its rows before the first one is read.
        shadowOf(Looper.getMainLooper()).idle();
        View food = rows.getChildAt(0);
        ((EditText) food.findViewById(R.id.etExpenseValue)).setText("150");
        food.findViewById(R.id.ivImage).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ImagesSelectorActivity1.class.getName(), started.intent.getComponent().getClassName());
        // The picker activity is started for a result with this request code, and the result below
        // is delivered back to that same intent.
        assertEquals(1016, started.requestCode);
        File picture = new File(home.getCacheDir(), "bill.jpg");
        // The JPEG is written with java.awt and ImageIO, which run on the JVM under Robolectric.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, Color.RED.getRGB());
        ImageIO.write(image, "jpg", picture);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        // The picker returns its chosen paths as a string list under "selector_results".
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", picked));
        dialog.findViewById(R.id.ivClose).performClick();
        // The total counts only the parameter amounts: 150.00 here, with the 210.00 travel amount
        // left out.
        assertEquals("150.00", text(screen, R.id.tvTotal));

        ((EditText) screen.findViewById(R.id.et_journy_from)).setText("Baramati");
        ((EditText) screen.findViewById(R.id.et_journy_to)).setText("Pune");
        screen.findViewById(R.id.bt_submit).performClick();
        TestSupport.idleUntil(() -> "Expense saved".equals(ShadowToast.getTextOfLatestToast()));
        Backend.Request sent = backend.calls("add_expense_details").get(0);
        // The daily expense request uses yyyy-MM-dd, whereas the other-expense request below uses
        // dd-MM-yyyy.
        assertEquals(format(yesterday, "yyyy-MM-dd"), sent.field("expenses_date"));
        assertEquals("Bike", sent.field("travaling_mode"));
        // A regex pulls fldImageName out of the expenseJson string; the path sent is a compressed
        // copy of the picked file, limited to 500 * 1024 bytes.
        String compressed = sent.field("expenseJson").replaceAll(".*\"fldImageName\":\"([^\"]+)\".*", "$1");
        assertNotEquals(picture.getAbsolutePath(), compressed);
        assertTrue(new File(compressed).length() <= 500 * 1024);
        Backend.Part part = sent.files.get("pictures[]").get(0);
        // The uploaded part must equal the compressed file, and the server's saved copy must equal
        // the part.
        assertArrayEquals(Files.readAllBytes(new File(compressed).toPath()), part.data);
        assertArrayEquals(part.data, Files.readAllBytes(backend.uploads.resolve("expenses").resolve(part.filename)));

        // the same date again: already entered
        screen = openDailyExpense();
        screen.findViewById(R.id.tv_expenses_date).performClick();
        pick(yesterday);
        // screen is reassigned above, so the lambda needs this effectively final copy.
        View again = screen;
        TestSupport.idleUntil(() -> again.findViewById(R.id.tvAllreadyRegister).getVisibility() == View.VISIBLE);
        // For a date already entered, the form area is hidden and an alert explains why.
        assertEquals(View.GONE, screen.findViewById(R.id.llExpenseCheck).getVisibility());
        assertEquals("Expenses Already Entered..!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        RecyclerView list = open(R.id.nav_expense_list).findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> list.getChildCount() == 1);
        assertEquals(format(yesterday, "dd-MM-yyyy"), text(list.getChildAt(0), R.id.tvDate));
        assertEquals("Pending", text(list.getChildAt(0), R.id.tvStatus));
        // The list row shows the whole day: 210.00 travel plus 150.00 parameter gives 360.00.
        assertEquals("360.00", text(list.getChildAt(0), R.id.tvDailyAmount));
    }

    @Test
    public void otherExpenseIsStoredWithTheDateInThePickersFormat() throws Exception {
        View screen = open(R.id.nav_other_expense);
        Spinner dealers = screen.findViewById(R.id.sp_dealer);
        // The test waits for the dealer spinner to hold all four entries before choosing one.
        TestSupport.idleUntil(() -> dealers.getCount() == 4);
        select(dealers, "Anil Pawar");
        ((EditText) screen.findViewById(R.id.et_location)).setText("Baramati");
        ((EditText) screen.findViewById(R.id.et_venue)).setText("Krishi hall");
        ((EditText) screen.findViewById(R.id.et_tentative_member)).setText("40");
        ((EditText) screen.findViewById(R.id.et_expected_food_coste)).setText("6000");
        ((EditText) screen.findViewById(R.id.et_remark)).setText("Farmer meeting");
        screen.findViewById(R.id.bt_submit).performClick();
        TestSupport.idleUntil(home::isFinishing);

        Backend.Request sent = backend.calls("add_other_expense_details").get(0);
        assertEquals(format(Calendar.getInstance(), "dd-MM-yyyy"), sent.field("expenses_date"));
        assertEquals("102", sent.field("dealer_id"));
        // No gift amount is entered, and the request carries "0".
        assertEquals("0", sent.field("gift_qty"));
        assertEquals(Act_Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Applies for leave from today to the end date, both full days, of the given type. */
    private View applyLeave(String type, Calendar end) throws Exception {
        View screen = open(R.id.nav_apply_leave);
        Spinner types = screen.findViewById(R.id.spLeaveType);
        RecyclerView balances = screen.findViewById(R.id.recyclerViewLeave);
        // Ready once the types adapter exists and all three balance rows are shown; the from-date
        // is left at its default.
        TestSupport.idleUntil(() -> types.getAdapter() != null && balances.getChildCount() == 3);
        select(types, type);
        select(screen.findViewById(R.id.spUpdatedLeaveType), "Full Day");
        screen.findViewById(R.id.etUpdatedEndDate).performClick();
        pick(end);
        select(screen.findViewById(R.id.spUpdatedEndDateLeaveType), "Full Day");
        ((EditText) screen.findViewById(R.id.etReason)).setText("Family function");
        screen.findViewById(R.id.btnSubmit).performClick();
        return screen;
    }

    @Test
    public void leaveWithinBalanceIsStoredAndListedThenOneDayWithoutBalanceShowsTheDialog() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // From today to tomorrow, both full days, is sent as dayCount "2.0".
        applyLeave("Sick Leave", tomorrow);
        TestSupport.idleUntil(() -> "Leave applied successfully".equals(ShadowToast.getTextOfLatestToast()));
        Backend.Request sent = backend.calls("addLeaveDetails").get(0);
        assertEquals("2", sent.field("leaveTypeId"));
        assertEquals("2.0", sent.field("dayCount"));
        assertEquals(format(tomorrow, "dd-MM-yyyy"), sent.field("todate"));

        RecyclerView list = open(R.id.nav_leave_list).findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> list.getChildCount() == 1);
        assertEquals(format(today, "dd-MM-yyyy"), text(list.getChildAt(0), R.id.tvFromDate));
        assertEquals("Pending", text(list.getChildAt(0), R.id.tvStatus));

        // both sick days are taken now: a one-day request is refused on the phone
        View screen = applyLeave("Sick Leave", today);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The refusal dialog compares the balance left, 0.0 after the two days, with the 1.0 day
        // selected.
        assertEquals("Your Pending Leaves Are 0.0 and You Have Selected 1.0", ((TextView) dialog.findViewById(R.id.tvLeave)).getText().toString());
        assertEquals("1.0", ((EditText) screen.findViewById(R.id.etUpdatedLeaveNoOfDays)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Still one call: the second request never left the phone.
        assertEquals(1, backend.calls("addLeaveDetails").size());
    }

    @Test
    public void dailyExpenseTypedInTheMainListIsSentWithItsPictureAndAHalfTypedNumberCountsAsZero() throws Exception {
        View screen = openDailyExpense();
        select(screen.findViewById(R.id.spinner_traveling_mode), "Bus");
        RecyclerView rows = screen.findViewById(R.id.rvExpenseParameters);
        // Three parameter rows are loaded; the first one is used as the food amount.
        TestSupport.idleUntil(() -> rows.getChildCount() == 3);
        EditText travelling = screen.findViewById(R.id.et_traveling_amount);
        EditText food = rows.getChildAt(0).findViewById(R.id.etExpenseValue);
        travelling.setText(".");
        food.setText(".");
        // A lone "." does not parse as a number and counts as zero, so both entries give a total
        // of 0.00.
        assertEquals("0.00", text(screen, R.id.tvTotal));
        travelling.setText("40");
        food.setText("150");
        // 40 travel and 150 food still total 150.00, because the travel amount is not part of
        // tvTotal.
        assertEquals("150.00", text(screen, R.id.tvTotal));

        // the bill's picture picked from the main list, without opening the expense dialog
        rows.getChildAt(0).findViewById(R.id.ivImage).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        File picture = new File(home.getCacheDir(), "food.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", picked));
        // Idling lets the activity result reach the row before submit.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) screen.findViewById(R.id.et_journy_from)).setText("Baramati");
        screen.findViewById(R.id.bt_submit).performClick();
        TestSupport.idleUntil(() -> "Expense saved".equals(ShadowToast.getTextOfLatestToast()));
        Backend.Request sent = backend.calls("add_expense_details").get(0);
        assertEquals("Bus", sent.field("travaling_mode"));
        assertEquals("40", sent.field("travaling_amount"));
        // The travel amount is sent as typed, while the parameter amount goes into the JSON as a
        // double.
        assertTrue(sent.field("expenseJson").contains("\"Amount\":150.0"));
        assertEquals(1, sent.files.get("pictures[]").size());
    }

    @Test
    public void dailyExpenseSubmitWithoutParametersOrVehiclesSendsNothing() throws Exception {
        // the parameters do not load: nothing to send
        backend.route("getExpenseParameters", r -> {
            // The failing route produces the "Internal Server Error" toast waited for below, and
            // the parameter list stays empty.
            throw new IllegalStateException("down");
        });
        View screen = open(R.id.nav_daily_expense);
        Spinner vehicles = screen.findViewById(R.id.spinner_traveling_mode);
        TestSupport.idleUntil(() -> vehicles.getAdapter() != null && ShadowToast.showedToast("Internal Server Error"));
        ((EditText) screen.findViewById(R.id.et_journy_from)).setText("Baramati");
        screen.findViewById(R.id.bt_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // no vehicles: the opening kilometres are asked for
        backend.route("getExpenseParameters", r -> Backend.reply(true, "", backend.seed.get("expense_parameters")));
        // An empty vehicle list brings up the "No record found for vehicles" toast, and no opening
        // kilometres get filled in.
        backend.route("getVehicleTypeNew", r -> Backend.reply(true, "", List.of()));
        View again = open(R.id.nav_daily_expense);
        TestSupport.idleUntil(() -> ((RecyclerView) again.findViewById(R.id.rvExpenseParameters)).getAdapter() != null
                && ShadowToast.showedToast("No record found for vehicles"));
        ((EditText) again.findViewById(R.id.et_journy_from)).setText("Baramati");
        again.findViewById(R.id.bt_submit).performClick();
        // The check runs on submit before any request, so the toast is there without idling.
        assertEquals("Please Enter Opening Kilometer Manually..!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, backend.calls("add_expense_details").size());
    }

    @Test
    public void leaveDayCountIsAskedForAgainAfterANewFromDateAndAMissingLeaveTypeIsAskedFor() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar later = Calendar.getInstance();
        // From today to two days later with full days at both ends counts three days: 3.0.
        later.add(Calendar.DAY_OF_YEAR, 2);
        View screen = open(R.id.nav_apply_leave);
        Spinner types = screen.findViewById(R.id.spLeaveType);
        RecyclerView balances = screen.findViewById(R.id.recyclerViewLeave);
        TestSupport.idleUntil(() -> types.getAdapter() != null && balances.getChildCount() == 3);
        select(types, "Casual Leave");
        select(screen.findViewById(R.id.spUpdatedLeaveType), "Full Day");
        screen.findViewById(R.id.etUpdatedEndDate).performClick();
        pick(later);
        Spinner endType = screen.findViewById(R.id.spUpdatedEndDateLeaveType);
        select(endType, "Full Day");
        EditText days = screen.findViewById(R.id.etUpdatedLeaveNoOfDays);
        assertEquals("3.0", days.getText().toString());

        // a new from-date sets the end date back to it, so the end-day type is asked for again
        screen.findViewById(R.id.etUpdatedFromDate).performClick();
        pick(today);
        ((EditText) screen.findViewById(R.id.etReason)).setText("Family function");
        screen.findViewById(R.id.btnSubmit).performClick();
        // The message is compared as written, double space included.
        assertEquals("Please Select  End Leave Type..!", ShadowToast.getTextOfLatestToast());
        select(endType, "Full Day");
        // After the reset both dates are today, so one full day gives 1.0.
        assertEquals("1.0", days.getText().toString());
        screen.findViewById(R.id.btnSubmit).performClick();
        TestSupport.idleUntil(() -> "Leave applied successfully".equals(ShadowToast.getTextOfLatestToast()));
        Backend.Request sent = backend.calls("addLeaveDetails").get(0);
        assertEquals("1.0", sent.field("dayCount"));
        assertEquals(format(today, "dd-MM-yyyy"), sent.field("todate"));

        // the leave types do not load: the type is asked for
        backend.route("getLeaveType", r -> {
            // With the leave types failing, the type spinner gets nothing to choose from; the
            // balances still load.
            throw new IllegalStateException("down");
        });
        View again = open(R.id.nav_apply_leave);
        RecyclerView loaded = again.findViewById(R.id.recyclerViewLeave);
        TestSupport.idleUntil(() -> loaded.getChildCount() == 3 && ShadowToast.showedToast("Something went wrong..\\nPlease try again.."));
        select(again.findViewById(R.id.spUpdatedLeaveType), "Full Day");
        again.findViewById(R.id.etUpdatedEndDate).performClick();
        pick(today);
        select(again.findViewById(R.id.spUpdatedEndDateLeaveType), "Full Day");
        ((EditText) again.findViewById(R.id.etReason)).setText("Family function");
        again.findViewById(R.id.btnSubmit).performClick();
        // Submit without a leave type is refused on the phone, so the request count stays at one.
        assertEquals("Please Select Leave Type..!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.calls("addLeaveDetails").size());
    }

    @Test
    public void listsShowRowsWithoutAStatusAndOutliveAFailedReplyAndALeftScreen() throws Exception {
        // The leave row has no status field; the list must still show it.
        Map<String, Object> leave = Map.of("fld_from_date", "02-03-2026", "fld_to_date", "03-03-2026", "fld_remark", "Fever");
        backend.route("getLeaveDetails", r -> Backend.reply(true, "", List.of(leave)));
        RecyclerView leaves = open(R.id.nav_leave_list).findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> leaves.getChildCount() == 1);
        assertEquals("02-03-2026", text(leaves.getChildAt(0), R.id.tvFromDate));

        // The failing list call shows this toast and leaves the screen usable for another search.
        backend.route("getExpenses", r -> {
            throw new IllegalStateException("down");
        });
        View screen = open(R.id.nav_expense_list);
        TestSupport.idleUntil(() -> "Something went wrong..\nPlease try again..".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> expense = Map.of("fld_expense_date", "02-03-2026", "fld_daily_tot", "120.00", "fld_visited_place", "Baramati", "fld_travelling_mode", "Bus");
        // A raw map reply with modelArrayList, which the search button loads into the list.
        backend.route("getExpenses", r -> Map.of("response", true, "message", "", "modelArrayList", List.of(expense)));
        screen.findViewById(R.id.btnSearch).performClick();
        RecyclerView expenses = screen.findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> expenses.getChildCount() == 1);
        assertEquals("120.00", text(expenses.getChildAt(0), R.id.tvDailyAmount));

        // the screen is left (its activity destroyed) while the list is still on its way
        CountDownLatch answer = new CountDownLatch(1);
        // The latch holds this reply back until the activity has been destroyed.
        backend.route("getExpenses", r -> {
            answer.await();
            return Map.of("response", false, "message", "No records found", "modelArrayList", List.of());
        });
        // A second activity is built through a controller so it can be taken down; home is
        // reassigned so open drives it.
        ActivityController<Act_Home> left = Robolectric.buildActivity(Act_Home.class).setup();
        home = left.get();
        open(R.id.nav_expense_list);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The activity is destroyed while the request is still waiting, and only then is the reply
        // released.
        left.pause().stop().destroy();
        answer.countDown();
        // The loading dialog must close after the late reply without the test failing.
        TestSupport.idleUntil(() -> !loading.isShowing());
    }
}
