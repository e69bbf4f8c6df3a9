package com.selnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.selnoren.backend.Backend;
import com.selnoren.greendaodb.TblCartProductsDao;
import com.selnoren.making.Act_Home;
import com.selnoren.making.FragmentAddProducts;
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

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private Backend backend;
    private Act_Home home;
    private TblCartProductsDao cart;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.logIn();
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

    private View row(View parent, int list, int position) throws Exception {
        RecyclerView recyclerView = parent.findViewById(list);
        recyclerView.scrollToPosition(position);
        TestSupport.idleUntil(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens "Order" and picks the first outlet found for the text; the first category's products load. */
    private void orderFor(String search) throws Exception {
        open(home, R.id.nav_order);
        Dialog dealers = ShadowDialog.getLatestDialog();
        ((EditText) dealers.findViewById(R.id.mSearchBox)).setText(search);
        row(dealers.getWindow().getDecorView(), R.id.mRecyclerView, 0).findViewById(R.id.llSelectDealer).performClick();
        row(home.getWindow().getDecorView(), R.id.recyclerView, 0);
    }

    /** Add to cart on a product row, then the pack size at the given place in the picker. */
    private void addToCart(int product, int packSize) throws Exception {
        row(home.getWindow().getDecorView(), R.id.recyclerView, product).findViewById(R.id.btnAddToCart).performClick();
        row(FragmentAddProducts.popup_dialog_products.getWindow().getDecorView(), R.id.rvProducts, packSize).performClick();
    }

    @Test
    public void orderIsPlacedAndShowsInHistory() throws Exception {
        orderFor("shree k");
        assertEquals("Shree Krishi Kendra", ((TextView) home.findViewById(R.id.tvDealerName)).getText().toString());
        addToCart(0, 0);
        ((EditText) row(home.getWindow().getDecorView(), R.id.recyclerView, 0).findViewById(R.id.etQuantity)).setText("3");
        TestSupport.idleUntil(() -> cart.load(301L).getCaseQuantity() == 3);
        addToCart(1, 0);

        assertEquals(2, cart.loadAll().size());
        assertEquals(30, cart.load(301L).getQuantity());
        assertEquals(765.0f, cart.load(301L).getTotalAmount(), 0.001);
        assertEquals(245.0f, cart.load(303L).getTotalAmount(), 0.001);
        assertEquals("50.0", ((TextView) home.findViewById(R.id.tvQty)).getText().toString());

        home.findViewById(R.id.btnConfirmOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", ((TextView) home.findViewById(R.id.tvGrandTotal)).getText().toString());
        home.findViewById(R.id.btnPlaceOrder).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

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
        View details = again.getSupportFragmentManager().findFragmentByTag("NewFragmentTag").getView();
        View line = row(details, R.id.recyclerView, 0);
        assertEquals("Neem Oil [500 ml]", ((TextView) line.findViewById(R.id.tvProductName)).getText().toString());
        assertEquals("30", ((TextView) line.findViewById(R.id.tvProductQty)).getText().toString());
        assertEquals("3", ((TextView) line.findViewById(R.id.tvProductCaseQty)).getText().toString());
        assertEquals("₹ 765.0/-", ((TextView) line.findViewById(R.id.tvTotalAmt)).getText().toString());
        // Picasso's dispatcher batches its results after 200 ms of the (paused) Android clock
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return line.findViewById(R.id.progressView).getVisibility() == View.GONE;
        });
        assertNotEquals(R.mipmap.noimage, shadowOf(((ImageView) line.findViewById(R.id.productImg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void confirmWithEmptyCartIsRefused() throws Exception {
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
        TestSupport.idleUntil(() -> products.getAdapter().getItemCount() == 1);
        assertEquals("Neem Oil", ((TextView) row(home.getWindow().getDecorView(), R.id.recyclerView, 0).findViewById(R.id.tvProductName)).getText().toString());

        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // the search stays applied to the new category's products
        TestSupport.idleUntil(() -> "No Products Found.!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13", backend.calls("getProductDetailRates").get(1).field("categoryId"));
        assertEquals(R.drawable.selected_rounded_tab, shadowOf(row(home.getWindow().getDecorView(), R.id.recyclerViewCategories, 2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.deselected_rounded_tab, shadowOf(row(home.getWindow().getDecorView(), R.id.recyclerViewCategories, 0).getBackground()).getCreatedFromResId());
    }
}
