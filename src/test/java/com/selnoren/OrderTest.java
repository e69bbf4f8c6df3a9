/*
 * Drives the order flow of Act_Home under Robolectric: picking an outlet from the dealer dialog,
 * adding pack sizes to the cart, confirming and placing the order, and reading it back in order
 * history. Each test starts a fresh Backend, logs in and builds Act_Home. The cart is the greenDAO
 * TblCartProductsDao from the App's DaoSession, and assertions read cart rows by product-details
 * id. row() is the shared way to reach a list row, and orderFor() and addToCart() build on it for
 * the taps most tests repeat.
 */
package com.selnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selnoren.backend.Backend;
import com.selnoren.greendaodb.TblCartProducts;
import com.selnoren.greendaodb.TblCartProductsDao;
import com.selnoren.making.Act_Home;
import com.selnoren.making.FragmentAddProducts;
import com.selnoren.making.FragmentOrderHistoryDetails;
import com.selnoren.model.OrderDetailList;
import com.selnoren.utils.App;
import com.squareup.picasso.PicassoProvider;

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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private Backend backend;
    private Act_Home home;
    private TblCartProductsDao cart;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.logIn();
        // The DAO comes from the same application the activity uses, so rows the screens write are
        // visible here, and rows inserted here are seen by the screens.
        cart = ((App) RuntimeEnvironment.getApplication()).getDaoSession().getTblCartProductsDao();
        home = Robolectric.buildActivity(Act_Home.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void open(Act_Home activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView has view holders only for rows it has laid out. The scroll brings the
     * position into range, and the wait lasts until the row is bound.
     */
    private View row(View parent, int list, int position) throws Exception {
        RecyclerView recyclerView = parent.findViewById(list);
        recyclerView.scrollToPosition(position);
        TestSupport.idleUntil(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens "Order" and picks the first outlet found for the text; the first category's products load. */
    private void orderFor(String search) throws Exception {
        open(home, R.id.nav_order);
        // The Order entry opens the dealer picker as a dialog, and the latest dialog is taken as
        // that picker.
        Dialog dealers = ShadowDialog.getLatestDialog();
        ((EditText) dealers.findViewById(R.id.mSearchBox)).setText(search);
        row(dealers.getWindow().getDecorView(), R.id.mRecyclerView, 0).findViewById(R.id.llSelectDealer).performClick();
        // This call is only a wait. Its result is discarded, and it returns once product row 0 is
        // bound.
        row(home.getWindow().getDecorView(), R.id.recyclerView, 0);
    }

    /** Add to cart on a product row, then the pack size at the given place in the picker. */
    private void addToCart(int product, int packSize) throws Exception {
        row(home.getWindow().getDecorView(), R.id.recyclerView, product).findViewById(R.id.btnAddToCart).performClick();
        // The pack-size picker is reached through the static
        // FragmentAddProducts.popup_dialog_products field. Tapping row packSize in it adds that
        // pack size.
        row(FragmentAddProducts.popup_dialog_products.getWindow().getDecorView(), R.id.rvProducts, packSize).performClick();
    }

    @Test
    public void orderIsPlacedAndShowsInHistory() throws Exception {
        orderFor("shree k");
        assertEquals("Shree Krishi Kendra", ((TextView) home.findViewById(R.id.tvDealerName)).getText().toString());
        addToCart(0, 0);
        ((EditText) row(home.getWindow().getDecorView(), R.id.recyclerView, 0).findViewById(R.id.etQuantity)).setText("3");
        // A typed quantity reaches the cart later, not at once, so the test waits until row 301
        // holds 3 cases before it adds the next product.
        TestSupport.idleUntil(() -> cart.load(301L).getCaseQuantity() == 3);
        addToCart(1, 0);

        // Worked figures: 3 cases give 30 units in row 301, ten per case. 765.0 + 245.0 = 1010.0,
        // which is the grandTotal sent later.
        assertEquals(2, cart.loadAll().size());
        assertEquals(30, cart.load(301L).getQuantity());
        assertEquals(765.0f, cart.load(301L).getTotalAmount(), 0.001);
        assertEquals(245.0f, cart.load(303L).getTotalAmount(), 0.001);
        assertEquals("50.0", ((TextView) home.findViewById(R.id.tvQty)).getText().toString());

        home.findViewById(R.id.btnConfirmOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm screen shows 4 here, the same value sent as totalQuantity: the 3 cases of
        // row 301 plus 1.
        assertEquals("4", ((TextView) home.findViewById(R.id.tvGrandTotal)).getText().toString());
        home.findViewById(R.id.btnPlaceOrder).performClick();
        // Placing the order asks for confirmation in an alert dialog, and its positive button
        // sends placeOrder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        // productJsonString holds the cart lines as a JSON array in cart order. After success the
        // cart is emptied and a toast is shown.
        Backend.Request sent = backend.calls("placeOrder").get(0);
        assertEquals("1", sent.field("empId"));
        assertEquals("101", sent.field("orderTypeId"));
        assertEquals("4", sent.field("totalQuantity"));
        assertEquals("1010.0", sent.field("grandTotal"));
        JsonArray lines = JsonParser.parseString(sent.field("productJsonString")).getAsJsonArray();
        assertEquals(2, lines.size());
        assertEquals(3, lines.get(0).getAsJsonObject().get("caseQuantity").getAsInt());
        assertEquals(303, lines.get(1).getAsJsonObject().get("productDetailsId").getAsLong());
        assertTrue(cart.loadAll().isEmpty());
        assertEquals("Order placed successfully.!", ShadowToast.getTextOfLatestToast());

        // the system creates the manifest's providers, Robolectric does not: Picasso's hands it the context
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selnoren.com.squareup.picasso");
        // A successful order starts a new Act_Home, and the flow continues in an activity built
        // from that intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        Act_Home again = Robolectric.buildActivity(Act_Home.class, next).setup().get();
        open(again, R.id.nav_order_history);
        View order = row(again.getWindow().getDecorView(), R.id.recyclerView, 0);
        assertEquals("Shree Krishi Kendra", ((TextView) order.findViewById(R.id.tvOrderBy)).getText().toString());
        assertEquals("ORD0001", ((TextView) order.findViewById(R.id.tvOrderNo)).getText().toString());
        assertEquals("4", ((TextView) order.findViewById(R.id.tvProductQty)).getText().toString());
        assertEquals("₹ 1010.0/-", ((TextView) order.findViewById(R.id.tvTotalAmount)).getText().toString());
        assertEquals("Pending", ((TextView) order.findViewById(R.id.tvOrderStatus)).getText().toString());

        order.findViewById(R.id.btnOrderDetails).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The details screen is found by the NewFragmentTag tag it is added under.
        View details = again.getSupportFragmentManager().findFragmentByTag("NewFragmentTag").getView();
        View line = row(details, R.id.recyclerView, 0);
        assertEquals("Neem Oil [500 ml]", ((TextView) line.findViewById(R.id.tvProductName)).getText().toString());
        assertEquals("30", ((TextView) line.findViewById(R.id.tvProductQty)).getText().toString());
        assertEquals("3", ((TextView) line.findViewById(R.id.tvProductCaseQty)).getText().toString());
        assertEquals("₹ 765.0/-", ((TextView) line.findViewById(R.id.tvTotalAmt)).getText().toString());
        // Picasso's dispatcher batches its results after 200 ms of the (paused) Android clock
        TestSupport.idleUntil(() -> {
            // Two rounds pass the 200 ms batch delay. The loop goes on until the row's progress
            // view is hidden, which marks the load as finished.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return line.findViewById(R.id.progressView).getVisibility() == View.GONE;
        });
        // The drawable must not be the noimage placeholder, which shows that the picture itself
        // loaded.
        assertNotEquals(R.mipmap.noimage, shadowOf(((ImageView) line.findViewById(R.id.productImg)).getDrawable()).getCreatedFromResId());
    }

    /** Lets the quantity fields' 500 ms timers run out and what they post to the main thread run. */
    private void settle() throws Exception {
        // Thread.sleep waits in real time, which the paused Android clock does not advance. 1000
        // ms is twice the 500 ms timers.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its end and back to its start a little at a time, as a finger does, so its rows are recycled. */
    private void scrollThrough(RecyclerView list) throws Exception {
        // Direction 1 scrolls down to the end and -1 back up to the start. 100 px steps with an
        // idle after each let rows leave the screen and be rebound to other products, and settle()
        // after each sweep lets pending quantity timers fire.
        for (int direction : new int[]{1, -1}) {
            while (list.canScrollVertically(direction)) {
                list.scrollBy(0, direction * 100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            settle();
        }
    }

    @Test
    public void rowsRecycledWhileScrollingKeepEachProductsCases() throws Exception {
        // a category of twelve products, each with one pack size that is in the cart with its own case count
        List<Map<String, Object>> products = new ArrayList<>();
        // Product i has details id 400+i, product id 500+i, rate 10.0 and 10 units per case. Its
        // cart row holds i cases, i*10 units and a total of i*100.0; for example, i = 3 gives 3
        // cases, 30 units and 300.0.
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("fld_product_details_id", 400 + i);
            details.put("fld_packing", "1");
            details.put("fld_unit", "kg");
            details.put("fld_rate_with_gst", 10.0);
            details.put("fld_units_per_case", 10);
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("fld_product_id", 500 + i);
            product.put("fld_product_name", "Product " + i);
            product.put("fld_product_short_details", "");
            product.put("fld_category_id", "11");
            product.put("fld_product_path", "");
            product.put("productDetails", List.of(details));
            products.add(product);
            cart.insert(new TblCartProducts(400L + i, 500 + i, 10.0f, i, i * 10, 10, i * 100.0f, "1 kg", "Product " + i, 11, "", ""));
        }
        // For this test, the product-rates call answers with these twelve products whatever
        // category is asked.
        backend.route("getProductDetailRates", request -> Backend.reply(true, "Product list", products));
        orderFor("shree k");
        scrollThrough(home.findViewById(R.id.recyclerView));
        // Every cart row must still hold its own i cases. A recycled row that wrote its old field
        // value into a new product would change one of them.
        for (int i = 1; i <= 12; i++) {
            assertEquals(i, cart.load(400L + i).getCaseQuantity());
        }

        // The confirm screen lists the same lines, and the second sweep checks both cases and
        // units there.
        home.findViewById(R.id.btnConfirmOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        scrollThrough(home.findViewById(R.id.recyclerView));
        for (int i = 1; i <= 12; i++) {
            assertEquals(i, cart.load(400L + i).getCaseQuantity());
            assertEquals(i * 10, cart.load(400L + i).getQuantity());
        }

        // a number too large for a case count is not applied
        ((EditText) row(home.getWindow().getDecorView(), R.id.recyclerView, 1).findViewById(R.id.etQuantity)).setText("99999999999");
        // 99999999999 is above Integer.MAX_VALUE (2147483647), and product 402 keeps its 2 cases.
        settle();
        assertEquals(2, cart.load(402L).getCaseQuantity());

        // minus on a row set to no cases in its field removes it from the cart
        View first = row(home.getWindow().getDecorView(), R.id.recyclerView, 0);
        ((EditText) first.findViewById(R.id.etQuantity)).setText("0");
        // 0 is applied like any other count, so row 401 stays in the cart with 0 cases. Only the
        // minus tap then deletes it, leaving 11 of the 12 rows.
        TestSupport.idleUntil(() -> cart.load(401L).getCaseQuantity() == 0);
        settle();
        first.findViewById(R.id.imgMinus).performClick();
        assertNull(cart.load(401L));
        assertEquals(11, cart.loadAll().size());
    }

    @Test
    public void rowRecycledToALineWithoutPictureKeepsThePlaceholder() throws Exception {
        // Each Robolectric test runs with a fresh application, so the provider is registered again
        // here.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selnoren.com.squareup.picasso");
        Gson gson = new Gson();
        // Both lines share one picture path, so both rows start loading the same image.
        ArrayList<OrderDetailList> lines = gson.fromJson("[{'fld_product_path': 'neem_oil.png', 'fld_product_name': 'Neem Oil'},"
                + " {'fld_product_path': 'neem_oil.png', 'fld_product_name': 'Neem Oil'}]", new TypeToken<ArrayList<OrderDetailList>>() {
        }.getType());
        // The details fragment is added directly with these lines, so the test controls what each
        // row is bound to.
        FragmentOrderHistoryDetails details = new FragmentOrderHistoryDetails();
        details.setOrderDetails(lines);
        home.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, details, "NewFragmentTag").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // the first row is bound to a line without a picture while its picture still loads
        lines.set(0, gson.fromJson("{'fld_product_path': '', 'fld_product_name': 'Gibberellic Acid', 'fld_packing': '100', 'fld_unit': 'ml'}", OrderDetailList.class));
        RecyclerView list = details.getView().findViewById(R.id.recyclerView);
        // Rebinds row 0 to the new line while its earlier image request may still be pending.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        View second = row(details.getView(), R.id.recyclerView, 1);
        // Picasso's dispatcher batches its results after 200 ms of the (paused) Android clock
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return second.findViewById(R.id.progressView).getVisibility() == View.GONE;
        });
        // After the second row's load finishes, five more rounds of real time and clock time let
        // any late delivery for the first row land before the placeholder is checked.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View first = row(details.getView(), R.id.recyclerView, 0);
        assertEquals("Gibberellic Acid [100 ml]", ((TextView) first.findViewById(R.id.tvProductName)).getText().toString());
        assertEquals(R.mipmap.noimage, shadowOf(((ImageView) first.findViewById(R.id.productImg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void confirmWithEmptyCartIsRefused() throws Exception {
        // An outlet is picked and nothing is added, so the cart is empty when Confirm is tapped.
        orderFor("ganesh");
        home.findViewById(R.id.btnConfirmOrder).performClick();
        assertEquals("Yet No Products Added in Cart.!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(backend.calls("placeOrder").isEmpty());
    }

    @Test
    public void searchFiltersAndCategoryTabHighlightsItsChip() throws Exception {
        orderFor("shree");
        ((EditText) home.findViewById(R.id.productAutocomplete)).setText("neem");
        RecyclerView products = home.findViewById(R.id.recyclerView);
        // The filter applies as the text changes, and the wait ends when only one product matches.
        TestSupport.idleUntil(() -> products.getAdapter().getItemCount() == 1);
        assertEquals("Neem Oil", ((TextView) row(home.getWindow().getDecorView(), R.id.recyclerView, 0).findViewById(R.id.tvProductName)).getText().toString());

        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // the search stays applied to the new category's products
        TestSupport.idleUntil(() -> "No Products Found.!".equals(ShadowToast.getTextOfLatestToast()));
        // Selecting tab 2 makes a second product request, for category 13. Call 0 was the first
        // category's load in orderFor.
        assertEquals("13", backend.calls("getProductDetailRates").get(1).field("categoryId"));
        // The chip for the selected tab gets the selected background, and chip 0 goes back to the
        // deselected one.
        assertEquals(R.drawable.selected_rounded_tab, shadowOf(row(home.getWindow().getDecorView(), R.id.recyclerViewCategories, 2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.deselected_rounded_tab, shadowOf(row(home.getWindow().getDecorView(), R.id.recyclerViewCategories, 0).getBackground()).getCreatedFromResId());
    }
}
