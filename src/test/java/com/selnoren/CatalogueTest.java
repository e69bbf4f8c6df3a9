/*
 * Robolectric tests for the product catalogue, the enquiry form and the schemes screen, each
 * reached through the home activity's drawer against a local backend. open fires a drawer item and
 * idles the main looper; for the products screen it also waits until the list has rows. top then
 * confirms which fragment sits last in the fragment manager, and so which screen a click led to.
 * texts and row read list children through a TextView id, and row matches the exact text.
 * Assertions check the backend's recorded calls and stored seed data, toasts and dialogs through
 * Robolectric's shadows, and the intents the activity started.
 */
package com.selnoren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnoren.backend.Backend;
import com.selnoren.making.Act_Home;
import com.selnoren.making.Fragment_Enquiry;
import com.selnoren.making.Fragment_FullScreenProduct;
import com.selnoren.making.Fragment_FullScreenViewActivity;
import com.selnoren.making.Fragment_Product;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private Backend backend;
    private Act_Home home;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.logIn();
        // the system installs the app's content providers; Robolectric does not: Picasso takes its context from its own
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selnoren.com.squareup.picasso");
        // The activity is built after the provider is registered, so the first product picture
        // that loads already finds Picasso set up.
        home = Robolectric.buildActivity(Act_Home.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void carouselListsCategoriesAndProductsOpenFullScreen() throws Exception {
        // The category order is not checked, so the names are compared as a set.
        RecyclerView picker = open(R.id.nav_products, R.id.picker);
        assertEquals(Set.of("Insecticides", "Fungicides", "Growth Promoters"), new HashSet<>(texts(picker, R.id.tv_category_name)));
        assertEquals("Protect crops from sucking and chewing pests.", text(home.findViewById(R.id.tvCategoryDescription1)));

        // The click goes to the row's llCategory view, which holds the listener, not to the row
        // root.
        row(picker, R.id.tv_category_name, "Insecticides").findViewById(R.id.llCategory).performClick();
        // top fails unless Fragment_Product now sits on top; laidOut then waits for its product
        // rows.
        RecyclerView products = laidOut(top(Fragment_Product.class).requireView().findViewById(R.id.rv_product));
        assertEquals(List.of("Neem Oil", "Cypermethrin 10 EC"), texts(products, R.id.tv_product_name));
        // the product's picture ("neem oil.png") loads from the stand-in
        View neem = row(products, R.id.tv_product_name, "Neem Oil");
        // Picasso hands its results on in batches, 200 ms apart on Robolectric's clock, which stands still unless moved
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // progressView disappears once the load has ended, whether it succeeded or not. The
            // next assertion tells the two apart by checking that the drawable did not come from
            // the noimage fallback.
            return neem.findViewById(R.id.progressView).getVisibility() == View.GONE;
        });
        assertTrue(shadowOf(((ImageView) neem.findViewById(R.id.iv_product)).getDrawable()).getCreatedFromResId() != R.mipmap.noimage);

        row(products, R.id.tv_product_name, "Cypermethrin 10 EC").performClick();
        ViewPager pager = laidOut(top(Fragment_FullScreenProduct.class).requireView().findViewById(R.id.pager));
        // The second product in the list was tapped, so the pager opens at index 1, the matching
        // position.
        assertEquals(1, pager.getCurrentItem());
        // row works on the pager too, because ViewPager is a ViewGroup whose children are the
        // pages it has built.
        View page = row(pager, R.id.tv_product_name, "Cypermethrin 10 EC");

        // Each close goes back one level: the image viewer returns to the pager, and the pager
        // returns to the product list. top checks the class at every step.
        page.findViewById(R.id.imgDisplay).performClick();
        top(Fragment_FullScreenViewActivity.class).requireView().findViewById(R.id.btnClose).performClick();
        top(Fragment_FullScreenProduct.class);
        page.findViewById(R.id.btnClose).performClick();
        top(Fragment_Product.class);

        // the categories came once from the server; the next opening takes them from the "products" pref
        assertEquals(Set.of("Insecticides", "Fungicides", "Growth Promoters"), new HashSet<>(texts(open(R.id.nav_products, R.id.picker), R.id.tv_category_name)));
        // Two openings but only one request: the second opening took its categories from the
        // "products" pref.
        assertEquals(1, backend.calls("get_category_product_details").size());
    }

    @Test
    public void anEmptyCatalogueIsAskedForAgainOnTheNextOpening() throws Exception {
        JsonArray catalogue = backend.seed.getAsJsonArray("catalogue");
        // The first request gets an empty array and later requests get the seeded catalogue. The
        // count read inside the route includes the request being served, so a size of 1 means the
        // first call.
        backend.route("get_category_product_details", request -> backend.calls("get_category_product_details").size() == 1 ? "[]" : catalogue);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_products, 0);
        // The empty reply produces this toast and nothing is kept, so the next opening has to ask
        // the server again.
        TestSupport.idleUntil(() -> "No Match Record Found".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(Set.of("Insecticides", "Fungicides", "Growth Promoters"), new HashSet<>(texts(open(R.id.nav_products, R.id.picker), R.id.tv_category_name)));
        assertEquals(2, backend.calls("get_category_product_details").size());
    }

    @Test
    public void enquiryIsStoredAndShortMobileRefused() throws Exception {
        RecyclerView picker = open(R.id.nav_products, R.id.picker);
        row(picker, R.id.tv_category_name, "Fungicides").findViewById(R.id.llCategory).performClick();
        RecyclerView products = laidOut(top(Fragment_Product.class).requireView().findViewById(R.id.rv_product));
        row(products, R.id.tv_product_name, "Mancozeb 75 WP").performClick();
        ViewPager pager = laidOut(top(Fragment_FullScreenProduct.class).requireView().findViewById(R.id.pager));
        // The enquiry button sits on the pager page, so the form opens already tied to this
        // product.
        row(pager, R.id.tv_product_name, "Mancozeb 75 WP").findViewById(R.id.btn_enquiry).performClick();

        View form = top(Fragment_Enquiry.class).requireView();
        ((EditText) form.findViewById(R.id.et_name)).setText("Vijay Shinde");
        ((EditText) form.findViewById(R.id.et_address)).setText("Main road");
        ((EditText) form.findViewById(R.id.et_village)).setText("Nashik");
        ((EditText) form.findViewById(R.id.et_mobile_no)).setText("987654321");
        ((EditText) form.findViewById(R.id.et_requriment_details)).setText("20 litres");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Valid Mobile No.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("submit_enquiry_details").isEmpty());

        ((EditText) form.findViewById(R.id.et_mobile_no)).setText("9876543210");
        form.findViewById(R.id.btn_submit).performClick();
        TestSupport.idleUntil(() -> "Record Inserted Successfully.!".equals(ShadowToast.getTextOfLatestToast()));
        // The backend stores et_village's text as city and the requirement text as message;
        // product_id and product_name come from the product that opened the form.
        JsonObject stored = backend.seed.getAsJsonArray("enquiries").get(0).getAsJsonObject();
        assertEquals("Vijay Shinde", stored.get("full_name").getAsString());
        assertEquals("Nashik", stored.get("city").getAsString());
        assertEquals("9876543210", stored.get("mobile_no").getAsString());
        assertEquals("20 litres", stored.get("message").getAsString());
        assertEquals("21", stored.get("product_id").getAsString());
        assertEquals("Mancozeb 75 WP", stored.get("product_name").getAsString());
        // A successful submit closes the form and returns to the product pager.
        top(Fragment_FullScreenProduct.class);

        // a general enquiry, about no product
        home.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new Fragment_Enquiry()).addToBackStack(null).commit();
        View general = top(Fragment_Enquiry.class).requireView();
        ((EditText) general.findViewById(R.id.et_name)).setText("Anil More");
        ((EditText) general.findViewById(R.id.et_address)).setText("Station road");
        ((EditText) general.findViewById(R.id.et_village)).setText("Pune");
        ((EditText) general.findViewById(R.id.et_mobile_no)).setText("9822012345");
        ((EditText) general.findViewById(R.id.et_requriment_details)).setText("Price list");
        general.findViewById(R.id.btn_submit).performClick();
        TestSupport.idleUntil(() -> backend.seed.getAsJsonArray("enquiries").size() == 2);
        stored = backend.seed.getAsJsonArray("enquiries").get(1).getAsJsonObject();
        assertEquals("0", stored.get("product_id").getAsString());
        assertEquals("", stored.get("product_name").getAsString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void schemesOfAMonthListBothKindsAndAPdfOpensInAViewer() throws Exception {
        // open does not wait for rows on this screen; the current month has no scheme, so the list
        // starts empty.
        RecyclerView list = open(R.id.nav_schemes, R.id.recyclerView);
        // no scheme this month: the custom dialog
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnok) != null);

        Spinner spYear = home.findViewById(R.id.spYear);
        // The year is chosen by looking up its position in the adapter. Month index 2 is sent as
        // "3", because the request uses 1-based months.
        spYear.setSelection(((ArrayAdapter<String>) spYear.getAdapter()).getPosition("2024"));
        ((Spinner) home.findViewById(R.id.spMonth)).setSelection(2);
        // Idling lets the spinners' selection listeners run before the search reads them.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.imgSearch).performClick();
        laidOut(list);
        // Index 1, because call 0 was made when the screen first opened.
        Backend.Request sent = backend.calls("getSchemes").get(1);
        assertEquals("2024", sent.field("year"));
        assertEquals("3", sent.field("month"));
        // Two rows: an image scheme with cvImg visible, and a PDF scheme with cvImg gone.
        assertEquals(2, list.getChildCount());
        View image = list.getChildAt(0);
        assertEquals(View.VISIBLE, image.findViewById(R.id.cvImg).getVisibility());
        assertEquals("5 percent off on Neem Oil", text(image.findViewById(R.id.tvDescription)));
        assertEquals("All", text(image.findViewById(R.id.tvSchemeFor)));
        View pdf = list.getChildAt(1);
        assertEquals(View.GONE, pdf.findViewById(R.id.cvImg).getVisibility());
        assertEquals("Shree Agro Centre", text(pdf.findViewById(R.id.tvPdfSchemeFor)));

        // Tapping the PDF row downloads the file and then starts a viewer, so the test waits for
        // the started activity.
        pdf.findViewById(R.id.llPdf).performClick();
        TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file is handed over through a content URI, not a file path.
        assertEquals("content", viewer.getData().getScheme());
        File downloaded = new File(home.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "adasca/march_scheme.pdf");
        // The downloaded file under the app's external documents directory must match the server's
        // upload byte for byte.
        assertArrayEquals(Files.readAllBytes(backend.uploads.resolve("Scheme/march_scheme.pdf")), Files.readAllBytes(downloaded.toPath()));

        // then a month with none: March's rows go
        ((Spinner) home.findViewById(R.id.spMonth)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.imgSearch).performClick();
        TestSupport.idleUntil(() -> backend.calls("getSchemes").size() == 3 && list.getChildCount() == 0);
    }

    @Test
    public void aRefreshPulledJustBeforeLeavingSchemesIsDropped() throws Exception {
        // open returns the swipe layout itself, so the test can get at its refresh listener.
        SwipeRefreshLayout swipe = open(R.id.nav_schemes, R.id.swipeToRefresh);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnok) != null);
        // The no-scheme dialog is closed first, so back acts on the screen and not on the dialog.
        ShadowDialog.getLatestDialog().cancel();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        home.onBackPressed();
        // Three seconds of virtual time give a delayed refresh the chance to run; only the opening
        // call may be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, backend.calls("getSchemes").size());
    }

    @Test
    public void monthNamesAreRightOnThe31st() throws Exception {
        // A fixed clock on a 31st. On that day, setting a lenient Calendar's MONTH to a shorter
        // month rolls into the next one, so February 31 becomes early March; that is what the
        // twelve-name check below guards against.
        Calendar jan31 = new GregorianCalendar(2025, Calendar.JANUARY, 31, 10, 0);
        try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            // Each getInstance call returns a fresh clone, so code that moves its calendar cannot
            // shift the one shared instance.
            clock.when(Calendar::getInstance).thenAnswer(invocation -> jan31.clone());
            // The screen is opened while the static mock is active; once the try block ends, later
            // code sees the real clock again.
            open(R.id.nav_schemes, R.id.spMonth);
        }
        Spinner spMonth = home.findViewById(R.id.spMonth);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spMonth.getCount(); i++) {
            names.add((String) spMonth.getItemAtPosition(i));
        }
        assertEquals(List.of("January", "February", "March", "April", "May", "June", "July", "August", "September",
                "October", "November", "December"), names);
        // The first request uses the pinned clock's year and month, with January sent as "1".
        TestSupport.idleUntil(() -> !backend.calls("getSchemes").isEmpty());
        assertEquals("2025", backend.calls("getSchemes").get(0).field("year"));
        assertEquals("1", backend.calls("getSchemes").get(0).field("month"));
    }

    /** Opens a screen through the drawer; returns its view with this id once it shows. */
    private <T extends View> T open(int item, int id) throws InterruptedException {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling commits the fragment transaction the menu action queued, so findViewById can see
        // the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        T view = home.findViewById(id);
        // Only the products screen waits for rows; any other screen's view is returned as soon as
        // it exists.
        return item == R.id.nav_products ? laidOut(view) : view;
    }

    /**
     * The view is cast to ViewGroup, so this helper only suits container views; it waits until
     * there is at least one child.
     */
    private <T extends View> T laidOut(T list) throws InterruptedException {
        TestSupport.idleUntil(() -> ((ViewGroup) list).getChildCount() > 0);
        return list;
    }

    /** The fragment on top of content_frame, which must be of this class. */
    private <T extends Fragment> T top(Class<T> type) {
        // Pending transactions are committed first, so the list reflects the last click.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        // The last entry in getFragments is taken as the top one, and the assertion fails if its
        // class is not the expected one.
        Fragment top = fragments.get(fragments.size() - 1);
        assertEquals(type, top.getClass());
        return type.cast(top);
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads the text from the view with this id in every current child, in child order.
     */
    private static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i).findViewById(id)));
        }
        return texts;
    }

    /**
     * Returns the first child whose view with this id shows exactly this text; if none does, it
     * throws an AssertionError naming the text.
     */
    private static View row(ViewGroup list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i).findViewById(id)).equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
