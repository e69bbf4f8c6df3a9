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
import java.util.Locale;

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
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Sets the date on the date picker just shown and presses OK. */
    private static void pick(Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Spinner spinner, String text) {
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
        return new SimpleDateFormat(pattern, Locale.US).format(date.getTime());
    }

    /** Opens Daily Expense and waits for its vehicles, parameters and date window (allow_day 3). */
    private View openDailyExpense() throws Exception {
        View screen = open(R.id.nav_daily_expense);
        Object fragment = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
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
        Object firstVehicles = vehicles.getAdapter();
        screen.findViewById(R.id.tv_expenses_date).performClick();
        pick(yesterday);
        TestSupport.idleUntil(() -> vehicles.getAdapter() != firstVehicles && backend.calls("getExpensesDateStatus").size() == 2);
        select(vehicles, "Bike");
        assertEquals("210.00", ((EditText) screen.findViewById(R.id.et_traveling_amount)).getText().toString());

        // one parameter with its amount and a picture handed back by the picker
        screen.findViewById(R.id.llexpenseDialog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rvExpenseParameters);
        shadowOf(Looper.getMainLooper()).idle();
        View food = rows.getChildAt(0);
        ((EditText) food.findViewById(R.id.etExpenseValue)).setText("150");
        food.findViewById(R.id.ivImage).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ImagesSelectorActivity1.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1016, started.requestCode);
        File picture = new File(home.getCacheDir(), "bill.jpg");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, Color.RED.getRGB());
        ImageIO.write(image, "jpg", picture);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", picked));
        dialog.findViewById(R.id.ivClose).performClick();
        assertEquals("150.00", text(screen, R.id.tvTotal));

        ((EditText) screen.findViewById(R.id.et_journy_from)).setText("Baramati");
        ((EditText) screen.findViewById(R.id.et_journy_to)).setText("Pune");
        screen.findViewById(R.id.bt_submit).performClick();
        TestSupport.idleUntil(() -> "Expense saved".equals(ShadowToast.getTextOfLatestToast()));
        Backend.Request sent = backend.calls("add_expense_details").get(0);
        assertEquals(format(yesterday, "yyyy-MM-dd"), sent.field("expenses_date"));
        assertEquals("Bike", sent.field("travaling_mode"));
        String compressed = sent.field("expenseJson").replaceAll(".*\"fldImageName\":\"([^\"]+)\".*", "$1");
        assertNotEquals(picture.getAbsolutePath(), compressed);
        assertTrue(new File(compressed).length() <= 500 * 1024);
        Backend.Part part = sent.files.get("pictures[]").get(0);
        assertArrayEquals(Files.readAllBytes(new File(compressed).toPath()), part.data);
        assertArrayEquals(part.data, Files.readAllBytes(backend.uploads.resolve("expenses").resolve(part.filename)));

        // the same date again: already entered
        screen = openDailyExpense();
        screen.findViewById(R.id.tv_expenses_date).performClick();
        pick(yesterday);
        View again = screen;
        TestSupport.idleUntil(() -> again.findViewById(R.id.tvAllreadyRegister).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.llExpenseCheck).getVisibility());
        assertEquals("Expenses Already Entered..!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        RecyclerView list = open(R.id.nav_expense_list).findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> list.getChildCount() == 1);
        assertEquals(format(yesterday, "dd-MM-yyyy"), text(list.getChildAt(0), R.id.tvDate));
        assertEquals("Pending", text(list.getChildAt(0), R.id.tvStatus));
        assertEquals("360.00", text(list.getChildAt(0), R.id.tvDailyAmount));
    }

    @Test
    public void otherExpenseIsStoredWithTheDateInThePickersFormat() throws Exception {
        View screen = open(R.id.nav_other_expense);
        Spinner dealers = screen.findViewById(R.id.sp_dealer);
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
        assertEquals("0", sent.field("gift_qty"));
        assertEquals(Act_Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Applies for leave from today to the end date, both full days, of the given type. */
    private View applyLeave(String type, Calendar end) throws Exception {
        View screen = open(R.id.nav_apply_leave);
        Spinner types = screen.findViewById(R.id.spLeaveType);
        RecyclerView balances = screen.findViewById(R.id.recyclerViewLeave);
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
        assertEquals("Your Pending Leaves Are 0.0 and You Have Selected 1.0", ((TextView) dialog.findViewById(R.id.tvLeave)).getText().toString());
        assertEquals("1.0", ((EditText) screen.findViewById(R.id.etUpdatedLeaveNoOfDays)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.calls("addLeaveDetails").size());
    }
}
