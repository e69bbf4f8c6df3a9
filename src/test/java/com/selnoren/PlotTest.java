/*
 * Drives the trial-plot screens of Act_Home under Robolectric against a local backend started for
 * each test, and checks both the widgets and the requests and records that backend keeps. setUp
 * logs in, registers Picasso's content provider, builds the home activity and opens the plot list,
 * waiting until its crop spinner and list have rows; tearDown stops the backend. The private
 * helpers each perform one user gesture (choosing, picking a suggestion, setting a date, answering
 * the gallery, signing) and then idle the main looper so the next assertion sees the effect. The
 * first test swaps home for a newly built activity partway through, while controller keeps the
 * first one.
 */
package com.selnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selnoren.backend.Backend;
import com.selnoren.making.Act_Home;
import com.selnoren.making.Activity.LargeImageViewActivity;
import com.selnoren.making.FragmentSignature;
import com.selnoren.making.Fragment_Farmer_Registration;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Trial plots from Act_Home's drawer: the plot list and its filters, a new plot, observations and their signature. */
@RunWith(RobolectricTestRunner.class)
public class PlotTest {

    /**
     * Tests read its stored plots and observations and its per-endpoint call log, and replace
     * endpoint handlers with route.
     */
    private Backend backend;
    /**
     * Used to drive the lifecycle (pause, resume, destroy) of the activity built in setUp; it is
     * not updated when a test points home at another activity.
     */
    private ActivityController<Act_Home> controller;
    private Act_Home home;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before login and before the activity is built, because the
        // first screen requests data as soon as it is set up.
        backend = TestSupport.startBackend();
        TestSupport.logIn();
        // Picasso gets its context from this provider, which Robolectric does not create by
        // itself, so it is registered before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selnoren.com.squareup.picasso");
        controller = Robolectric.buildActivity(Act_Home.class).setup();
        home = controller.get();
        openPlots();
    }

    @After
    public void tearDown() {
        // Each test starts its own backend in setUp, so each must stop it here.
        backend.stop();
    }

    /**
     * Generic so callers can assign the result to any View subtype without a cast; a wrong type
     * fails with ClassCastException at the assignment, and an id absent from the current screen
     * gives null.
     */
    private <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    /**
     * The fragment now shown in content_frame, used to check which screen a tap led to.
     */
    private Fragment top() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The drawer item is triggered through the menu without opening the drawer. The wait covers
     * three conditions because the crop spinner and the plot list fill from separate requests, and
     * asserting earlier would see empty adapters.
     */
    private void openPlots() throws Exception {
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_trial_plots, 0);
        TestSupport.idleUntil(() -> view(R.id.rvPlot) != null && ((Spinner) view(R.id.spCropSelection)).getCount() > 0
                && ((RecyclerView) view(R.id.rvPlot)).getChildCount() > 0);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Matches the item's toString exactly; a missing item fails the test at once instead of
     * leaving the spinner on its previous choice, and the idle lets the selection listener run.
     */
    private void select(int spinner, String item) {
        Spinner view = view(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemAtPosition(i).toString().equals(item)) {
                view.setSelection(i);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    /** Types into a search field and picks the first suggestion. */
    private void pick(int field, String typed) throws Exception {
        AutoCompleteTextView search = view(field);
        search.setText(typed);
        // Suggestions arrive from a request, so the popup is awaited; selecting row 0 and calling
        // performCompletion applies the first suggestion the way a tap on it would.
        TestSupport.idleUntil(search::isPopupShowing);
        search.setListSelection(0);
        search.performCompletion();
        TestSupport.idle();
    }

    /**
     * Month is zero-based as in Calendar, so Calendar.APRIL is 3; the date is set on the dialog
     * the field opened and confirmed with OK so the field's own date listener runs.
     */
    private void date(int field, int year, int month, int day) {
        view(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Taps a picture and hands back a picture from the gallery app. */
    private File gallery(int imageView, int rgb) throws Exception {
        view(imageView).performClick();
        // The tap must have started an ACTION_PICK for a result; the code below answers that exact
        // intent.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = File.createTempFile("gallery", ".jpg", home.getCacheDir());
        // A 40 by 30 JPEG with one coloured pixel; tests compare its length with the uploaded
        // copy, and the width check below confirms the picture was decoded into the ImageView.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, rgb);
        ImageIO.write(image, "jpg", picture);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.idle();
        assertEquals(40, ((ImageView) view(imageView)).getDrawable().getIntrinsicWidth());
        return picture;
    }

    /** A fix after Submit, which the screen waits for. */
    private void fix() {
        // The latitude given here is what the stored plot's latitude is later checked against.
        TestSupport.fix(home, 19.0948, 74.7480, false);
    }

    /**
     * Resolves a stored file name under the backend's uploads directory, inside the given folder.
     */
    private File uploaded(String folder, String name) {
        return new File(backend.uploads.toFile(), folder + "/" + name);
    }

    @Test
    public void newPlotWithTwoPhotosIsStoredAndListedUnderItsFarmerAndCrop() throws Exception {
        view(R.id.btnNewPlot).performClick();
        // The form is ready once the irrigation spinner has 3 entries and the crop spinner 4,
        // since each comes from its own load.
        TestSupport.idleUntil(() -> view(R.id.spIrrigationType) != null && ((Spinner) view(R.id.spIrrigationType)).getCount() == 3
                && ((Spinner) view(R.id.spCropSelection)).getCount() == 4);
        pick(R.id.autocompleteFarmerName, "Sunil");
        select(R.id.spCropSelection, "Grapes");
        select(R.id.spIrrigationType, "Sprinkler");
        select(R.id.spTrialPlotType, "New");
        ((EditText) view(R.id.etVariety)).setText("Thompson");
        ((EditText) view(R.id.etArea)).setText("1.5");
        // a trial of exactly three months
        date(R.id.etFromDate, 2025, Calendar.JANUARY, 1);
        date(R.id.etToDate, 2025, Calendar.APRIL, 1);
        // 1 January to 1 April shows a trial period of "3".
        assertEquals("3", text(home.getWindow().getDecorView(), R.id.tvTrialPeriod));
        ((EditText) view(R.id.etRemark)).setText("Drip laid");
        File first = gallery(R.id.ivTreatedImage1, 0xFF0000);
        File second = gallery(R.id.ivTreatedImage3, 0x00FF00);

        view(R.id.btnSubmit).performClick();
        fix();
        // The backend already holds one plot, so the new one is the second record, index 1.
        TestSupport.idleUntil(() -> backend.plots.plots.size() == 2);
        Map<String, String> plot = backend.plots.plots.get(1);
        // The farmer is stored by full name after being picked by first name, and Sprinkler is
        // sent as irrigationId 2.
        assertEquals("Sunil Pawar/Grapes/Thompson/2", plot.get("fld_farmer_name") + "/" + plot.get("fld_crop_name") + "/"
                + plot.get("fld_variety_name") + "/" + plot.get("irrigationId"));
        assertEquals("3", plot.get("trialCropPeriod"));
        assertEquals("19.0948", plot.get("latitude"));
        assertEquals(first.length(), uploaded("plot_images", plot.get("fld_image_1")).length());
        assertEquals(second.length(), uploaded("plot_images", plot.get("fld_image_3")).length());
        // The second image slot was never filled, so no name is stored for it.
        assertNull(plot.get("fld_image_2"));

        // the new home screen lists it, also when filtered by its farmer and crop
        Intent next;
        // Submitting starts further activities; intents without a component are skipped until the
        // one naming an activity class.
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next.getComponent() == null);
        // From here home is the new activity, while controller still refers to the first one.
        home = Robolectric.buildActivity(Act_Home.class, next).setup().get();
        openPlots();
        RecyclerView plots = view(R.id.rvPlot);
        // The earlier plot plus the new one give 2 rows.
        assertEquals(2, plots.getChildCount());
        pick(R.id.autocompleteFarmerName, "Sunil");
        select(R.id.spCropSelection, "Grapes");
        view(R.id.btnSearch).performClick();
        // The third getPlotDetails call is the search: one came from the first screen, one from
        // reopening the list on the new screen; the picked farmer and crop are sent as ids 101 and
        // 2.
        TestSupport.idleUntil(() -> backend.calls("getPlotDetails").size() == 3 && plots.getChildCount() == 1);
        assertEquals("Sunil Pawar (9822000001)", text(plots.getChildAt(0), R.id.tvFarmerName));
        assertEquals("GrapesThompson", text(plots.getChildAt(0), R.id.tvPlot));
        assertEquals("101", backend.calls("getPlotDetails").get(2).field("farmerId"));
        assertEquals("2", backend.calls("getPlotDetails").get(2).field("cropId"));

        // a farmer can be added from here
        view(R.id.ivAddFarmer).performClick();
        TestSupport.idle();
        assertTrue(top() instanceof Fragment_Farmer_Registration);
    }

    /** Opens the seeded plot's observations, then the new observation form. */
    private void openNewObservation() throws Exception {
        ((RecyclerView) view(R.id.rvPlot)).getChildAt(0).findViewById(R.id.btnObservationDetails).performClick();
        TestSupport.idleUntil(() -> backend.calls("getObservationDetails").size() == 1 && view(R.id.btnNewObservation) != null);
        view(R.id.btnNewObservation).performClick();
        // The stage spinner's 5 entries and the single visit-count request mark the form as
        // loaded.
        TestSupport.idleUntil(() -> view(R.id.spStage) != null && ((Spinner) view(R.id.spStage)).getCount() == 5
                && backend.calls("getFarmerVisitCount").size() == 1);
    }

    /** Signs on the pad the form opened and saves; returns the uploaded signature's name. */
    private String sign(boolean resetFirst) throws Exception {
        view(R.id.img_signature).performClick();
        TestSupport.idle();
        View pad = view(R.id.drawingView);
        // Nothing lays the pad out in this test, so it is given 200 by 100 pixels and the strokes
        // at x 20 to 180 and y 20 to 60 fall inside it.
        pad.layout(0, 0, 200, 100);
        // With resetFirst, one stroke is drawn and cleared with Reset, so the saved picture holds
        // only the second stroke.
        if (resetFirst) {
            stroke(pad);
            view(R.id.btn_reset).performClick();
        }
        stroke(pad);
        // Counting uploads before saving lets the wait below detect exactly one new upload for
        // this call.
        int uploads = backend.calls("upload_sign").size();
        view(R.id.btn_save).performClick();
        // the upload's progress dialog, then its answer
        TestSupport.idleUntil(() -> backend.calls("upload_sign").size() == uploads + 1 && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Signature Uploaded Successfully..!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(top() instanceof FragmentSignature);
        // The screen records the uploaded signature's name in this global, which the form later
        // submits.
        return ClassGlobal.SIGNATURE_IMAGE_NAME;
    }

    private void stroke(View pad) {
        // Down at (20,20), a move to (120,60), then up at (180,40), with event times 0, 10 and 20
        // ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 180, 40, 0));
    }

    @Test
    public void observationWithAPhotoAndASignatureIsStoredAndShownWithItsFourRemarks() throws Exception {
        openNewObservation();
        // The plot has no observations yet, so the visit count starts at "0"; the stored record
        // later has visitCount 1.
        assertEquals("0", text(home.getWindow().getDecorView(), R.id.etVisitCount));
        select(R.id.spStage, "Flowering");
        select(R.id.spVisit, "No");
        ((EditText) view(R.id.etRemark)).setText("Canes healthy");
        // The four remark fields get "remark 1" to "remark 4" in order, checked again on the
        // details screen.
        for (int i = 0; i < 4; i++) {
            ((EditText) view(new int[]{R.id.etRemark1, R.id.etRemark2, R.id.etRemark3, R.id.etRemark4}[i])).setText("remark " + (i + 1));
        }
        pick(R.id.atvRecommendation, "neem");
        File photo = gallery(R.id.ivTreatedImage1, 0x0000FF);

        // "No" needs a signature; signing again after Reset sends the new one
        view(R.id.btnSubmit).performClick();
        // With visit set to "No" the form refuses to submit until a signature exists.
        assertEquals("Please Add Digital Signature..!", ShadowToast.getTextOfLatestToast());
        String firstSignature = sign(false);
        // the file name counts seconds
        Thread.sleep(1100);
        String signature = sign(true);
        // The second save, about a second later, yields a different file name, and that later file
        // is what the observation must reference.
        assertNotEquals(firstSignature, signature);
        assertTrue(uploaded("signature", signature).length() > 0);

        view(R.id.btnSubmit).performClick();
        fix();
        // The observation is sent only after the location arrives.
        TestSupport.idleUntil(() -> backend.plots.observations.size() == 1);
        Map<String, String> observation = backend.plots.observations.get(0);
        assertEquals(signature, observation.get("digitalSignature"));
        assertEquals("1/3/11/No", observation.get("visitCount") + "/" + observation.get("stageId") + "/"
                + observation.get("recommendation") + "/" + observation.get("visitDetails"));
        assertEquals(photo.length(), uploaded("plot_images", observation.get("fld_image_1")).length());

        // back on the plot's list, then its details
        TestSupport.idleUntil(() -> view(R.id.rvObservation) != null && ((RecyclerView) view(R.id.rvObservation)).getChildCount() == 1);
        View row = ((RecyclerView) view(R.id.rvObservation)).getChildAt(0);
        assertEquals("Ramesh Patil/Flowering/Canes healthy", text(row, R.id.tvEmployeeName) + "/" + text(row, R.id.tvStage) + "/" + text(row, R.id.tvRemark));
        row.findViewById(R.id.tv_moreDetails).performClick();
        TestSupport.idle();
        // The details screen is whatever fragment replaced the list, read from its root view.
        View details = top().requireView();
        assertEquals("remark 1/remark 2/remark 3/remark 4", text(details, R.id.etRemark1) + "/" + text(details, R.id.etRemark2) + "/"
                + text(details, R.id.etRemark3) + "/" + text(details, R.id.etRemark4));
        assertEquals("Neem Oil", text(details, R.id.tvrecommendation));
        // its photo loads from the stand-in and opens large
        ImageView image = details.findViewById(R.id.ivImg1);
        // The picture loads asynchronously; each round advances the main looper by 200 ms so the
        // load can finish and the view gain its click listener.
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.hasOnClickListeners();
        });
        image.performClick();
        Intent large = shadowOf(home).getNextStartedActivity();
        assertEquals(LargeImageViewActivity.class.getName(), large.getComponent().getClassName());
        // The large view receives IMAGE_URL followed by plot_images/ and the stored file name.
        assertEquals(ClassGlobal.IMAGE_URL + "plot_images/" + observation.get("fld_image_1"), large.getStringExtra("image_url"));

        // the next observation on the plot starts without that photo
        home.getSupportFragmentManager().popBackStackImmediate();
        view(R.id.btnNewObservation).performClick();
        TestSupport.idleUntil(() -> view(R.id.spStage) != null && ((Spinner) view(R.id.spStage)).getCount() == 5);
        select(R.id.spStage, "Flowering");
        select(R.id.spVisit, "Yes");
        ((EditText) view(R.id.etRemark)).setText("Second visit");
        view(R.id.btnSubmit).performClick();
        fix();
        TestSupport.idleUntil(() -> backend.plots.observations.size() == 2);
        assertNull(backend.plots.observations.get(1).get("fld_image_1"));
    }

    @Test
    public void observationWithoutARemarkIsNotSent() throws Exception {
        openNewObservation();
        // With no remark the submit is blocked after the location arrives, and no
        // submitObservationsDetails request is made.
        view(R.id.btnSubmit).performClick();
        fix();
        assertEquals("Please Give Remark", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.calls("submitObservationsDetails").size());
    }

    @Test
    public void newPlotNeedsAPickedFarmerACropAndAPickedToDate() throws Exception {
        // the list's farmer filter goes when the name is edited without picking
        pick(R.id.autocompleteFarmerName, "Sunil");
        ((AutoCompleteTextView) view(R.id.autocompleteFarmerName)).setText("Anil Shinde");
        view(R.id.btnSearch).performClick();
        TestSupport.idleUntil(() -> backend.calls("getPlotDetails").size() == 2);
        assertEquals("", backend.calls("getPlotDetails").get(1).field("farmerId"));

        // the crop list does not load
        backend.route("getCropDetails", request -> {
            throw new IOException("down");
        });
        view(R.id.btnNewPlot).performClick();
        TestSupport.idleUntil(() -> view(R.id.spIrrigationType) != null && ((Spinner) view(R.id.spIrrigationType)).getCount() == 3
                && "Something went wrong..\nPlease try again..".equals(ShadowToast.getTextOfLatestToast()));
        pick(R.id.autocompleteFarmerName, "Sunil");
        ((EditText) view(R.id.etRemark)).setText("Drip laid");
        view(R.id.btnSubmit).performClick();
        // The farmer is picked but no crop exists, giving the crop message; once the name is
        // edited without picking, the farmer message comes first even though the crop is still
        // missing.
        assertEquals("Please Select Crop", ShadowToast.getTextOfLatestToast());
        ((AutoCompleteTextView) view(R.id.autocompleteFarmerName)).setText("Anil Shinde");
        TestSupport.idle();
        view(R.id.btnSubmit).performClick();
        assertEquals("Please Select Farmer", ShadowToast.getTextOfLatestToast());

        // with crops, a to date picker closed without a date
        backend.route("getCropDetails", request -> Backend.reply(true, "Crop list", backend.seed.getAsJsonObject("farmer").get("crops")));
        openPlots();
        view(R.id.btnNewPlot).performClick();
        TestSupport.idleUntil(() -> view(R.id.spIrrigationType) != null && ((Spinner) view(R.id.spIrrigationType)).getCount() == 3
                && ((Spinner) view(R.id.spCropSelection)).getCount() == 4);
        pick(R.id.autocompleteFarmerName, "Sunil");
        ((EditText) view(R.id.etRemark)).setText("Drip laid");
        date(R.id.etFromDate, 2025, Calendar.JANUARY, 1);
        view(R.id.etToDate).performClick();
        // Cancelling the picker leaves the to date empty, which blocks the submit with the
        // schedule date message.
        ShadowDialog.getLatestDialog().cancel();
        TestSupport.idle();
        view(R.id.btnSubmit).performClick();
        assertEquals("Please Select Crop Schedule Date", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.calls("submitPlotsDetails").size());
    }

    @Test
    public void observationListFollowsItsReloadsAndOutlivesLeaving() throws Exception {
        // The route returns whatever rows holds at answer time; the latch sits in an array so the
        // lambda can see a latch swapped in later, and a count of 0 means no wait.
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(Map.of("fld_adm_name", "Ramesh Patil", "fld_stage_name", "Sowing", "fld_remark", "Seen", "fld_plot_status", "0"));
        CountDownLatch[] hold = {new CountDownLatch(0)};
        backend.route("getObservationDetails", request -> {
            hold[0].await(10, TimeUnit.SECONDS);
            // Status is false when rows is empty.
            return Backend.reply(!rows.isEmpty(), "Observation list", rows);
        });
        ((RecyclerView) view(R.id.rvPlot)).getChildAt(0).findViewById(R.id.btnObservationDetails).performClick();
        TestSupport.idleUntil(() -> view(R.id.rvObservation) != null && ((RecyclerView) view(R.id.rvObservation)).getChildCount() == 1);

        // a reload with no rows empties the list on screen
        rows.clear();
        // Pausing and resuming the activity reloads the observations; the empty answer must empty
        // the list on screen.
        controller.pause().resume();
        TestSupport.idleUntil(() -> backend.calls("getObservationDetails").size() == 2 && ((RecyclerView) view(R.id.rvObservation)).getChildCount() == 0);

        // the next answer comes after the screen is gone
        hold[0] = new CountDownLatch(1);
        controller.pause().resume();
        int toasts = ShadowToast.shownToastCount();
        controller.pause().stop().destroy();
        hold[0].countDown();
        TestSupport.idleUntil(() -> backend.calls("getObservationDetails").size() == 3);
        // The sleep and idle give any callback posted by the late answer time to run; the toast
        // count must not change.
        Thread.sleep(500);
        TestSupport.idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void productSearchOutlivesAnAnswerWithoutResultsAndTheScreen() throws Exception {
        openNewObservation();
        // The first search reply has status and message but no list; later replies return one
        // product.
        backend.route("getProductsForSearch", request -> backend.calls("getProductsForSearch").size() == 1 ? "{\"status\":true,\"message\":\"Product list\"}"
                : Backend.reply(true, "Product list", List.of(Map.of("fld_product_id", "11", "fld_product_name", "Neem Oil"))));
        ((AutoCompleteTextView) view(R.id.atvRecommendation)).setText("xyz");
        // The first search finishes and its progress dialog closes without a list to show.
        TestSupport.idleUntil(() -> backend.calls("getProductsForSearch").size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        pick(R.id.atvRecommendation, "neem");

        // typing, then leaving before the search starts
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            ((AutoCompleteTextView) view(R.id.atvDrip)).setText("drip");
            home.getSupportFragmentManager().popBackStackImmediate();
            // Leaves time for a search started after typing to run after the fragment has been
            // popped.
            Thread.sleep(2500);
            TestSupport.idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(List.of(), uncaught);
    }
}
