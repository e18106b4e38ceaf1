/*
 * Checks the pro shop checkout in ProShopActivity, starting from cart rows that ProShopTest.inCart
 * puts in the local store. checkout waits until the billing customer id is saved, placeOrder
 * selects the test card once it is listed, and pay waits for the invoice key the app stores
 * locally. Results are read from shop/invoices in the database, from the local cart and invoice
 * lists, and from the receipt views.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.alderen.helper.PrefManager;
import com.alderen.proshop.ProShopActivity;
import com.stripe.android.CustomerSession;
import com.stripe.android.model.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProShopCheckoutTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.reset(ProShopTest.DATA);
    }

    /** From the cart to the checkout, waiting until the billing customer is set up. */
    private static ProShopActivity checkout() throws InterruptedException {
        final ProShopActivity shop = ProShopTest.open();
        AppHarness.tap(shop, "Cart");
        AppHarness.tap(shop, "Checkout");
        // Polls preferences until the customer id is saved; the email and order steps run only
        // after that.
        AppHarness.await(() -> PrefManager.getInstance(shop).contains(PrefManager.KEY_CUSTOMER_ID));
        ((EditText) shop.findViewById(R.id.et_email)).setText("ann@example.com");
        return shop;
    }

    /** Picks the card the test added and places the order. */
    private static void placeOrder(ProShopActivity shop) throws InterruptedException {
        shop.findViewById(R.id.ll_credit_card).performClick();
        // The card row fills in asynchronously, so Place order is tapped only once "Visa 4242" is
        // on screen.
        AppHarness.await(() -> AppHarness.find(ProShopTest.screen(shop), "Visa 4242") != null);
        AppHarness.tap(shop, "Place order");
    }

    /** Pays with a card the test adds and waits for the receipt; returns the invoice's key. */
    private static String pay(ProShopActivity shop) throws InterruptedException {
        placeOrder(shop);
        // The invoice key is stored locally after a successful order. Exactly one is expected, and
        // it begins with the school id and a slash.
        AppHarness.await(() -> !AppController.getInstance().getDbAccess().getInvoiceNumber().isEmpty());
        List<String> invoices = AppController.getInstance().getDbAccess().getInvoiceNumber();
        assertEquals(1, invoices.size());
        assertTrue(invoices.get(0).startsWith("-north/"));
        return invoices.get(0);
    }

    @Test
    public void withACardTheOrderIsPostedTheCartEmptiedAndTheReceiptShown() throws Exception {
        ProShopTest.inCart("-ann", "Ann", "-gi", "Karate Gi", 45);
        ProShopActivity shop = checkout();
        CustomerSession.addTestCard(new Card("4242424242424242", 12, 2040, "123"));
        String invoice = pay(shop);

        Map<?, ?> record = (Map<?, ?>) AppHarness.value("shop/invoices/" + invoice);
        assertEquals("ann@example.com", record.get("email"));
        // Traced: (45 + 0.30) / 0.971 = 46.653, plus 1.00 gives 47.653, rounded up to 47.66; the
        // fee is 47.66 - 45 = 2.66.
        assertEquals(2.66, ((Number) record.get("convenienceFee")).doubleValue(), 1e-9);
        assertEquals("M", AppHarness.value("shop/invoices/" + invoice + "/items/-gi/orders/0/size"));
        assertEquals("-ann", AppHarness.value("shop/invoices/" + invoice + "/items/-gi/orders/0/studentId"));
        // A paid order empties this device's cart for the school.
        assertTrue(AppController.getInstance().getDbAccess().getAllProShopItemWithStudents(AppHarness.token(), "-north").isEmpty());

        // substring(7) drops the seven characters of "-north/", so the receipt shows only the
        // invoice's own key.
        assertEquals("INVOICE NO. " + invoice.substring(7), ProShopTest.text(shop, R.id.tv_invoice_no));
        assertNotNull(AppHarness.find(ProShopTest.screen(shop), "Karate Gi"));
        assertEquals("$2.66", ProShopTest.text(shop, R.id.tv_convenience_fee));
        assertEquals("$47.66", ProShopTest.text(shop, R.id.tv_total));
    }

    @Test
    public void withoutACardItAsksForAPaymentMethodAndOrdersNothing() throws Exception {
        ProShopTest.inCart("-ann", "Ann", "-gi", "Karate Gi", 45);
        ProShopActivity shop = checkout();
        // No card was added, so tapping Select card leaves no payment method chosen.
        AppHarness.tap(shop, "Select card");
        AppHarness.tap(shop, "Place order");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppHarness.find(dialog.getWindow().getDecorView(), "Please select a payment method."));
        // Nothing was ordered: there is no invoice node, no local invoice, and the single cart row
        // remains.
        assertNull(AppHarness.value("shop/invoices"));
        assertTrue(AppController.getInstance().getDbAccess().getInvoiceNumber().isEmpty());
        assertEquals(1, AppController.getInstance().getDbAccess().getAllProShopItemWithStudents(AppHarness.token(), "-north").size());
    }

    @Test
    public void anOrderTheBackendRefusesEndsTheWaitAndSaysSo() throws Exception {
        // the item left the shop after it was put in the cart, so the backend refuses the order
        ProShopTest.inCart("-ann", "Ann", "-belt", "Black Belt", 20);
        ProShopActivity shop = checkout();
        CustomerSession.addTestCard(new Card("4242424242424242", 12, 2040, "123"));
        placeOrder(shop);
        // The wait ends only when the progress fragment is removed, so a refused order must take
        // it down and then show the error dialog.
        AppHarness.await(() -> shop.getSupportFragmentManager().findFragmentByTag("progress") == null);

        assertNull(shop.getSupportFragmentManager().findFragmentByTag("progress"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppHarness.find(dialog.getWindow().getDecorView(), "Something went wrong. Please try again."));
        // The refused order stores no invoice and leaves the cart row in place.
        assertTrue(AppController.getInstance().getDbAccess().getInvoiceNumber().isEmpty());
        assertEquals(1, AppController.getInstance().getDbAccess().getAllProShopItemWithStudents(AppHarness.token(), "-north").size());
    }

    @Test
    public void historyListsTheOrderAndItsReceiptShowsTheTotal() throws Exception {
        ProShopTest.inCart("-ann", "Ann", "-gloves", "Sparring Gloves", 25.5);
        ProShopActivity shop = checkout();
        CustomerSession.addTestCard(new Card("4242424242424242", 12, 2040, "123"));
        String invoice = pay(shop);

        AppHarness.tap(shop, "History");
        // History lists the order by item name, and opening it shows the same invoice number.
        AppHarness.tap(shop, "Sparring Gloves");
        assertEquals("INVOICE NO. " + invoice.substring(7), ProShopTest.text(shop, R.id.tv_invoice_no));
        // (25.50 + 0.30) / (1 - 2.9%) + 1.00 = 27.5705..., rounded up: 27.58
        assertEquals("$2.08", ProShopTest.text(shop, R.id.tv_convenience_fee));
        assertEquals("$27.58", ProShopTest.text(shop, R.id.tv_total));
    }

    @Test
    public void theOrderGroupsStudentsByItem() throws Exception {
        ProShopTest.inCart("-ann", "Ann", "-gi", "Karate Gi", 45);
        // Two students share one item and Ann also has a second item. Each item gets its own
        // orders list, indexed from 0 in the order added, with no extra entries.
        ProShopTest.inCart("-ben", "Ben", "-gi", "Karate Gi", 45);
        ProShopTest.inCart("-ann", "Ann", "-gloves", "Sparring Gloves", 25.5);
        ProShopActivity shop = checkout();
        CustomerSession.addTestCard(new Card("4242424242424242", 12, 2040, "123"));
        String items = "shop/invoices/" + pay(shop) + "/items/";

        assertEquals("-ann", AppHarness.value(items + "-gi/orders/0/studentId"));
        assertEquals("-ben", AppHarness.value(items + "-gi/orders/1/studentId"));
        assertNull(AppHarness.value(items + "-gi/orders/2"));
        assertEquals("-ann", AppHarness.value(items + "-gloves/orders/0/studentId"));
        assertNull(AppHarness.value(items + "-gloves/orders/1"));
        // The receipt line for the gi shows a quantity of 2 at 45.00 each.
        assertNotNull(AppHarness.find(ProShopTest.screen(shop), "2X45.00"));
    }
}
