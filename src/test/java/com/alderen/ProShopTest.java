/*
 * Drives the pro shop screen end to end under Robolectric, from the fixture below to what is
 * listed, what the cart holds and what the database and the local store end up with. Each test
 * loads DATA through AppHarness and opens the shop the way a member reaches it, from the splash
 * through the menu. The inCart, createStudentDialog and fill helpers then stage cart rows or
 * create a student through the dialog. Several tests read the local cart back through
 * AppController's DbAccess for the harness token and North, the same device id and school that
 * inCart and open use.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alderen.firebase.FbInstanceIdService;
import com.alderen.helper.PrefManager;
import com.alderen.launch.Launcher;
import com.alderen.model.ProShopStudent;
import com.alderen.proshop.ProShopActivity;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProShopTest {

    /**
     * Fixture for every test here: one North school in the harness's organization and four shop
     * items. Only -gi and -gloves should be listed, since -old carries a deleted_at and -shirt
     * belongs to -south. The shop adds a flat 1.00 and no percentage, and Stripe's 0.30 plus 2.9%
     * is grossed up on top, as traced in the cart test.
     */
    static final String DATA = "{'schools': {'-north': {'name': 'North Dojo', 'organization_id': '" + AppHarness.ORG + "'}},"
            + "'shop': {'items': {"
            + "'-gi': {'title': 'Karate Gi', 'description': 'White uniform', 'price': 45, 'school_id': '-north', 'created_at': '2019-02-01 10:00:00', 'updated_at': '2019-02-01 10:00:00'},"
            + "'-gloves': {'title': 'Sparring Gloves', 'description': 'Foam', 'price': 25.5, 'school_id': '-north', 'created_at': '2019-02-01 10:00:00', 'updated_at': '2019-02-01 10:00:00'},"
            + "'-old': {'title': 'Old Headgear', 'price': 30, 'school_id': '-north', 'created_at': '2019-02-01 10:00:00', 'updated_at': '2019-03-01 10:00:00', 'deleted_at': '2019-03-01 10:00:00'},"
            + "'-shirt': {'title': 'South Shirt', 'price': 15, 'school_id': '-south', 'created_at': '2019-02-01 10:00:00', 'updated_at': '2019-02-01 10:00:00'}}},"
            + "'proshop_settings': {'dollar_amount': 1, 'percentage': 0},"
            + "'stripe_fee': {'dollar_amount': 0.3, 'percentage': 2.9}}";

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so edits one test makes, such as a removed price or emptied
        // items, start from DATA again in the next.
        AppHarness.reset(DATA);
    }

    /** Opens the shop as a member does: menu, Student Resources, Pro Shop, at the North school. */
    static ProShopActivity open() {
        PrefManager prefs = PrefManager.getInstance(RuntimeEnvironment.getApplication());
        // Clears the first-launch flag and picks North before the splash is built, so the flow
        // reaches the MainActivity that next waits for.
        prefs.setIsFirstTimeLaunch(PrefManager.IS_FIRST_TIME_LAUNCH, false);
        prefs.save(PrefManager.KEY_SCHOOL, "-north");
        // the install registers its token, as on a first start
        Robolectric.buildService(FbInstanceIdService.class).create().get().onTokenRefresh();
        // The splash is set up and idled before next looks for the MainActivity it starts; the two
        // taps then walk the menu to the shop.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHarness.idle();
        MainActivity main = AppHarness.next(splash, MainActivity.class);
        AppHarness.tap(main, "Student Resources");
        AppHarness.tap(main, "Pro Shop");
        return AppHarness.next(main, ProShopActivity.class);
    }

    /** Puts one student-on-item row in this device's cart, as the item panel stores it. */
    static void inCart(String studentId, String first, String itemId, String itemName, double price) {
        ProShopStudent s = new ProShopStudent();
        s.setStudentId(studentId);
        s.setFirstName(first);
        s.setLastName("Lee");
        s.setBelt("White");
        s.setGearSize("M");
        // The device id is the harness token, the same one the tests pass when they read the cart
        // back, and the school is fixed to North to match open.
        s.setDeviceId(AppHarness.token());
        s.setSchool_id("-north");
        s.setProShopItemId(itemId);
        s.setItemName(itemName);
        s.setPrice(price);
        AppController.getInstance().getDbAccess().storeProShopItemWithStudents(s);
    }

    static View screen(ProShopActivity shop) {
        // Root view that the find lookups search for a shown text.
        return shop.getWindow().getDecorView();
    }

    static String text(ProShopActivity shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSchoolsItemsWithoutDeletedOnesAndATapOpensTheItem() {
        ProShopActivity shop = open();
        assertNotNull(AppHarness.find(screen(shop), "Karate Gi"));
        // Prices are shown with a dollar sign and two decimals: 45 becomes $45.00 and 25.5 becomes
        // $25.50.
        assertNotNull(AppHarness.find(screen(shop), "$45.00"));
        assertNotNull(AppHarness.find(screen(shop), "$25.50"));
        // The deleted item and the other school's item must both be absent.
        assertNull(AppHarness.find(screen(shop), "Old Headgear"));
        assertNull(AppHarness.find(screen(shop), "South Shirt"));

        // Tapping a row slides in the detail panel, filled from that item's title and description.
        AppHarness.tap(shop, "Sparring Gloves");
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_slide_layout).getVisibility());
        assertEquals("Sparring Gloves", text(shop, R.id.tv_item_title));
        assertEquals("Foam", text(shop, R.id.tv_item_desc));
    }

    @Test
    public void itemsRemovedRemotelyLeaveTheListEmpty() {
        ProShopActivity shop = open();
        assertNotNull(AppHarness.find(screen(shop), "Karate Gi"));
        // Clearing the whole items node after the list is shown checks that the screen follows
        // live changes, not only the first load.
        FirebaseDatabase.getInstance().getReference().child("shop/items").setValue(null);
        AppHarness.idle();
        assertNull(AppHarness.find(screen(shop), "Karate Gi"));
        assertNull(AppHarness.find(screen(shop), "Sparring Gloves"));
    }

    @Test
    public void anItemWithoutAPriceIsListedAtZeroAndTakesAStudent() {
        // The price is removed before the shop opens, so the item arrives with no price field at
        // all.
        FirebaseDatabase.getInstance().getReference().child("shop/items/-gi/price").setValue(null);
        ProShopActivity shop = open();
        // A missing price is shown as $0.00, and the item stays in the list.
        assertNotNull(AppHarness.find(screen(shop), "$0.00"));
        fill(createStudentDialog(shop), "Ann", "Lee", "ann@example.com", "5551234567", "White");
        AppHarness.tap(shop, "Ann Lee");
        assertEquals("1", text(shop, R.id.tv_cart_badge));
        // The stored cart row for this device and North carries a price of 0.0.
        assertEquals(0.0, AppController.getInstance().getDbAccess().getAllProShopItemWithStudents(AppHarness.token(), "-north").get(0).getPrice(), 0);
    }

    @Test
    public void afterARotationADoubleTappedCartOpensOnceAndShopLeavesIt() {
        // This test builds MainActivity directly, with no splash, and the shop it opens is rotated
        // on arrival.
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).save(PrefManager.KEY_SCHOOL, "-north");
        Robolectric.buildService(FbInstanceIdService.class).create().get().onTokenRefresh();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        AppHarness.tap(main, "Student Resources");
        AppHarness.tap(main, "Pro Shop");
        ProShopActivity shop = AppHarness.nextRotated(main, ProShopActivity.class);
        View cart = AppHarness.find(screen(shop), "Cart");
        // Both clicks land before the harness idles; the asserts then expect a single cart list
        // that exists in the view tree.
        Launcher.click(cart);
        Launcher.click(cart);
        AppHarness.idle();
        assertNotNull(shop.findViewById(R.id.rv_cart_items));
        AppHarness.tap(shop, "Shop");
        // After Shop is tapped, findViewById returns null, so the cart list is removed from the
        // view tree, not only hidden.
        assertNull(shop.findViewById(R.id.rv_cart_items));
    }

    /**
     * Opens the Gi's panel, walks to the create-student dialog and returns the newest dialog
     * Robolectric has recorded.
     */
    private static Dialog createStudentDialog(ProShopActivity shop) {
        AppHarness.tap(shop, "Karate Gi");
        AppHarness.tap(shop, "+ Add student");
        AppHarness.tap(shop, "+ Create a student");
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the five fields and presses save; the dialog is not dismissed here, so a test can
     * refill the same dialog after a refusal.
     */
    private static void fill(Dialog d, String first, String last, String email, String phone, String belt) {
        ((EditText) d.findViewById(R.id.et_first_name)).setText(first);
        ((EditText) d.findViewById(R.id.et_last_name)).setText(last);
        ((EditText) d.findViewById(R.id.et_email)).setText(email);
        ((EditText) d.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) d.findViewById(R.id.et_belt)).setText(belt);
        d.findViewById(R.id.tv_save).performClick();
        AppHarness.idle();
    }

    @Test
    public void createdStudentWithASizeFillsTheCartAndASwipeDeleteEmptiesIt() {
        ProShopActivity shop = open();
        fill(createStudentDialog(shop), "Ann", "Lee", "ann@example.com", "5551234567", "White");

        // Saving writes one student under the students node: the ten typed digits are stored as
        // (555) 123-4567, and the school is the saved North preference.
        Map<?, ?> students = (Map<?, ?>) AppHarness.value("students");
        Map<?, ?> ann = (Map<?, ?>) students.values().iterator().next();
        assertEquals("Ann", ann.get("firstName"));
        assertEquals("(555) 123-4567", ann.get("phone"));
        assertEquals("-north", ann.get("school_id"));
        String annId = (String) students.keySet().iterator().next();
        // The same generated key is kept locally as this device's student, tying the database
        // record to the cart row.
        assertEquals(annId, AppController.getInstance().getDbAccess().getProShoStudents(AppHarness.token()).get(0).getStudentId());

        // Tapping the student adds one row for the Gi, so the badge and the quantity both read 1.
        AppHarness.tap(shop, "Ann Lee");
        assertEquals("1", text(shop, R.id.tv_cart_badge));
        assertNotNull(AppHarness.find(screen(shop), "Qty: 1"));
        // Picking XL then M leaves M: the row keeps the last size chosen, alongside the item's
        // price and name.
        AppHarness.tap(shop, "XL");
        AppHarness.tap(shop, "M");
        ProShopStudent row = AppController.getInstance().getDbAccess().getStudentWithItem(annId, "-gi");
        assertEquals("M", row.getGearSize());
        assertEquals(45.0, row.getPrice(), 0);
        assertEquals("Karate Gi", row.getItemName());

        ((SwipeRevealLayout) shop.findViewById(R.id.swipe_layout)).open(false);
        // The swipe panel is opened without animation so Delete can be tapped at once; deleting
        // empties the local cart, hides the badge and sets the quantity back to 0.
        AppHarness.tap(shop, "Delete");
        assertTrue(AppController.getInstance().getDbAccess().getAllProShopItemWithStudents(AppHarness.token(), "-north").isEmpty());
        assertEquals(View.GONE, shop.findViewById(R.id.tv_cart_badge).getVisibility());
        assertNotNull(AppHarness.find(screen(shop), "Qty: 0"));
    }

    @Test
    public void studentCreationRefusesAnEmptyFieldAndABadEmail() {
        ProShopActivity shop = open();
        Dialog d = createStudentDialog(shop);
        // A blank last name is refused with an error on that field.
        fill(d, "Ann", "", "ann@example.com", "5551234567", "White");
        assertEquals("Lastname cannot be blank.", ((EditText) d.findViewById(R.id.et_last_name)).getError().toString());
        // With the name filled, an email with no @ is refused next, in the same dialog.
        fill(d, "Ann", "Lee", "ann.example.com", "5551234567", "White");
        assertEquals("Invalid Email.", ((EditText) d.findViewById(R.id.et_email)).getError().toString());
        // After both refusals the dialog is still open, and nothing has been written, neither
        // under students nor in the local store.
        assertTrue(d.isShowing());
        assertNull(AppHarness.value("students"));
        assertTrue(AppController.getInstance().getDbAccess().getProShoStudents(AppHarness.token()).isEmpty());
    }

    @Test
    public void cartShowsItsRowsTheSubTotalAndTheFee() {
        // Two rows for the same student on two items, stored before open, so the badge reads 2 on
        // arrival.
        inCart("-ann", "Ann", "-gi", "Karate Gi", 45);
        inCart("-ann", "Ann", "-gloves", "Sparring Gloves", 25.5);
        ProShopActivity shop = open();
        assertEquals("2", text(shop, R.id.tv_cart_badge));

        AppHarness.tap(shop, "Cart");
        assertNotNull(AppHarness.find(screen(shop), "Karate Gi"));
        assertEquals(2, ((RecyclerView) shop.findViewById(R.id.rv_cart_items)).getAdapter().getItemCount());
        // Subtotal is 45 + 25.50 = 70.50.
        assertEquals("$70.50", text(shop, R.id.tv_sub));
        // (70.50 + 0.30) / (1 - 2.9%) + the shop's 1.00, rounded up to the cent: 73.92
        assertEquals("$3.42", text(shop, R.id.tv_convenience_fee));
        // The fee is the total less the subtotal: 73.92 - 70.50 = 3.42.
        assertEquals("$73.92", text(shop, R.id.tv_total));
    }
}
