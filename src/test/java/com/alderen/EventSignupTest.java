/*
 * Walks an event sign-up from the Events list through the event's details into the sign-up form,
 * then on to Stripe checkout and the receipt. It uses EventsTest's data with the north school
 * saved. The helpers open the form, fill in one person and read a text view. The tests check the
 * totals, what the backend stored under sign_up_data and the sign-up key kept on the device. They
 * also check that the form copes with a rotation, a comma decimal separator, a missing card and
 * changed questions.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alderen.helper.PrefManager;
import com.stripe.android.CustomerSession;
import com.stripe.android.model.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventSignupTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.reset(EventsTest.DATA);
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).save(PrefManager.KEY_SCHOOL, "-north");
    }

    /** From the Events list: the event's details, then its sign-up. */
    private static EventSignupActivity signUp() {
        MainActivity main = EventsTest.events();
        AppHarness.tap(main, "Spring Cup");
        EventDetailsActivity details = AppHarness.next(main, EventDetailsActivity.class);
        AppHarness.tap(details, "SIGN UP");
        return AppHarness.next(details, EventSignupActivity.class);
    }

    /** Fills in one person: name, the form's two questions, and the price row with this title. */
    private static void person(Activity signup, String name, String belt, String phone, String price) {
        ((EditText) signup.findViewById(R.id.et_event_signup_name)).setText(name);
        // Each question takes two children with its answer field first. Child 0 is therefore the
        // belt-rank answer and child 2 the parent-phone answer, following the questions' order
        // values.
        ViewGroup questions = signup.findViewById(R.id.llQuestion);
        ((EditText) questions.getChildAt(0)).setText(belt);
        ((EditText) questions.getChildAt(2)).setText(phone);
        ((View) AppHarness.find(signup.getWindow().getDecorView(), price).getParent()).findViewById(R.id.rbCostSelect).performClick();
        // This runs what the radio click posts, so the chosen price is in place before the next
        // tap.
        AppHarness.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void twoPersonsPayWithTheAddedCardAndGetTheBackendsReceipt() throws Exception {
        // The card is added before the form opens, so checkout can show it once its lookup
        // finishes.
        CustomerSession.addTestCard(new Card("4242424242424242", 12, 2040, "123"));
        EventSignupActivity signup = signUp();
        person(signup, "Ann Lee", "Yellow", "5551234567", "Member");
        // The first person is set aside in the pending list, and the form then takes the second
        // one.
        AppHarness.tap(signup, "+ ADD ANOTHER PERSON");
        person(signup, "Bo Lee", "White", "5559876543", "Guest");
        AppHarness.tap(signup, "NEXT");

        // 55.50 plus 5% sign-up fee plus 0.30 and 2.9% grossed up for Stripe
        AppHarness.await(() -> "Visa 4242".equals(text(signup, R.id.et_card_type)));
        // The subtotal is 25 plus 30.50, or 55.50. The fee fits (55.50 + 0.30) / 0.971 − 55.50 =
        // 1.9665 plus 5% of 55.50 = 2.775, which sums to 4.7415, shown as 4.74, and 55.50 + 4.74 =
        // 60.24.
        assertEquals("Visa 4242", text(signup, R.id.et_card_type));
        assertEquals("$55.50", text(signup, R.id.tv_sub));
        assertEquals("$4.74", text(signup, R.id.tv_convenience_fee));
        assertEquals("$60.24", text(signup, R.id.tv_total));
        ((EditText) signup.findViewById(R.id.et_email)).setText("ann@example.com");
        AppHarness.tap(signup, "SIGN UP");

        AppHarness.await(() -> signup.findViewById(R.id.tv_invoice_no) != null);
        // A paid sign-up keeps exactly one key on the device. Its record under sign_up_data holds
        // the invoice number, the email, the school and the subtotal.
        List<String> keys = AppController.getInstance().getDbAccess().getSignUpKeys();
        assertEquals(1, keys.size());
        Map<?, ?> stored = (Map<?, ?>) AppHarness.value("sign_up_data/" + keys.get(0));
        assertEquals("INVOICE NO. " + stored.get("invoice_number"), text(signup, R.id.tv_invoice_no));
        assertEquals("Spring Cup", text(signup, R.id.tv_receipt_event_name));
        assertEquals("ann@example.com", stored.get("email"));
        assertEquals("-north", stored.get("school_id"));
        // transfer_amount is the 55.50 subtotal in cents, read back as a Long.
        assertEquals(5550L, stored.get("transfer_amount"));
        // Persons are stored by index in the order they were added, and each phone is stored in
        // its formatted form.
        assertEquals("Bo Lee", AppHarness.value("sign_up_data/" + keys.get(0) + "/person/1/name"));
        assertEquals("Guest", AppHarness.value("sign_up_data/" + keys.get(0) + "/person/1/price_title"));
        assertEquals("(555) 123-4567", AppHarness.value("sign_up_data/" + keys.get(0) + "/person/0/phone"));
        // The receipt lists both persons, the guest's price, the fee and the total.
        for (String shown : new String[]{"Ann Lee", "Bo Lee", "$30.50", "$4.74", "$60.24"}) {
            assertTrue(shown, AppHarness.find(signup.getWindow().getDecorView(), shown) != null);
        }
        AppHarness.tap(signup, "DONE");
        // DONE ends the sign-up activity.
        assertTrue(signup.isFinishing());
    }

    /**
     * Runs under a German locale, where the decimal separator is a comma. The pending list must
     * then show the guest's 30.5 as 30,50 rather than fail to read the price.
     */
    @Test
    @Config(qualifiers = "de")
    public void aPriceIsTakenWhereTheDecimalSeparatorIsAComma() {
        EventSignupActivity signup = signUp();
        person(signup, "Bo Lee", "White", "5559876543", "Guest");
        AppHarness.tap(signup, "+ ADD ANOTHER PERSON");
        assertNotNull(AppHarness.find(signup.findViewById(R.id.rv_pending_list), "$30,50"));
    }

    @Test
    public void afterARotationTheFormStillGoesToCheckout() throws Exception {
        MainActivity main = EventsTest.events();
        AppHarness.tap(main, "Spring Cup");
        EventDetailsActivity details = AppHarness.next(main, EventDetailsActivity.class);
        AppHarness.tap(details, "SIGN UP");
        // The form is recreated as a rotation does before anything is typed into it.
        EventSignupActivity signup = AppHarness.nextRotated(details, EventSignupActivity.class);
        person(signup, "Ann Lee", "Yellow", "5551234567", "Member");
        AppHarness.tap(signup, "NEXT");
        AppHarness.await(() -> signup.findViewById(R.id.tv_sub) != null);
        // The single member price of 25 is the whole subtotal.
        assertEquals("$25.00", text(signup, R.id.tv_sub));
    }

    @Test
    public void aWholeDollarFeeReachesTheReceipt() throws Exception {
        // 8.60 plus 5% plus 0.30 and 2.9% grossed up: a fee of 0.9958, recorded as 1
        AppController.getFBDatabaseReference().child("events/-cup/sign_up_cost/0/amount").setValue(8.6);
        EventSignupActivity signup = signUp();
        person(signup, "Ann Lee", "Yellow", "5551234567", "Member");
        // The card is added after the form opened but before NEXT, so checkout still finds it.
        CustomerSession.addTestCard(new Card("4242424242424242", 12, 2040, "123"));
        AppHarness.tap(signup, "NEXT");
        AppHarness.await(() -> "Visa 4242".equals(text(signup, R.id.et_card_type)));
        assertEquals("Visa 4242", text(signup, R.id.et_card_type));
        ((EditText) signup.findViewById(R.id.et_email)).setText("ann@example.com");
        AppHarness.tap(signup, "SIGN UP");

        AppHarness.await(() -> signup.findViewById(R.id.tv_invoice_no) != null);
        assertNotNull(signup.findViewById(R.id.tv_invoice_no));
        assertEquals("$1.00", text(signup, R.id.tv_convenience_fee));
    }

    @Test
    public void withoutACardCheckoutAsksForAPaymentMethodAndSendsNothing() throws Exception {
        EventSignupActivity signup = signUp();
        person(signup, "Ann Lee", "Yellow", "5551234567", "Member");
        AppHarness.tap(signup, "NEXT");
        // No card text will ever appear to wait on, so this waits until a customer id has been
        // saved in preferences.
        AppHarness.await(() -> !TextUtils.isEmpty(PrefManager.getInstance(signup).getString("com.alderen.jjTKD.SAVED_CUSTOMER_ID")));
        assertEquals("$25.00", text(signup, R.id.tv_sub));
        ((EditText) signup.findViewById(R.id.et_email)).setText("ann@example.com");
        AppHarness.tap(signup, "SIGN UP");

        // Without a card, SIGN UP must show this dialog and leave the checkout's email field on
        // screen.
        assertNotNull(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please select a payment method."));
        assertNotNull(signup.findViewById(R.id.et_email));
        // Only the two seeded records remain under sign_up_data, and no key is kept on the device.
        assertEquals(2, ((Map<?, ?>) AppHarness.value("sign_up_data")).size());
        assertTrue(AppController.getInstance().getDbAccess().getSignUpKeys().isEmpty());
    }

    @Test
    public void changedQuestionsReplaceTheFieldsAndSpareTheScreenLeft() throws Exception {
        EventSignupActivity signup = signUp();
        // A change to a question's text rebuilds the fields. Four children mean the two questions
        // replaced the old fields rather than being appended to them.
        AppController.getFBDatabaseReference().child("sign_up_forms/-form/questions/belt/question").setValue("Belt");
        AppHarness.idle();
        assertEquals(4, ((ViewGroup) signup.findViewById(R.id.llQuestion)).getChildCount());

        person(signup, "Ann Lee", "Yellow", "5551234567", "Member");
        AppHarness.tap(signup, "NEXT");
        AppHarness.await(() -> !TextUtils.isEmpty(PrefManager.getInstance(signup).getString("com.alderen.jjTKD.SAVED_CUSTOMER_ID")));
        // A later change, made while the checkout is showing, must leave the checkout and its
        // subtotal in place.
        AppController.getFBDatabaseReference().child("sign_up_forms/-form/questions/belt/question").setValue("Belt rank");
        AppHarness.idle();
        assertEquals("$25.00", text(signup, R.id.tv_sub));
    }
}
