/*
 * Walks a private lesson reservation from the hub of MainActivity through the price list, date
 * pickers and details to the Stripe checkout and the receipt. The fee settings are a 10 percent
 * share and a zero dollar amount. Shared steps come from Reservations and AppHarness, and the test
 * card is added to CustomerSession before checkout so it appears as the payment card. The sent
 * reservation is read back from resources_data.
 */
package com.alderen;

import static com.alderen.BirthdayReservationTest.utc;
import static com.alderen.Reservations.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.firebase.database.FirebaseDatabase;
import com.stripe.android.CustomerSession;
import com.stripe.android.model.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrivateLessonTest {

    @Before
    public void setUp() throws Exception {
        // The percentage of 10 is the "10% of" in the fee comments below; dollar_amount 0 adds
        // nothing.
        Reservations.reset("{'dollar_amount': 0, 'percentage': 10}");
        // No birthday screen ran in this process: the lesson's date picker must not need one.
        Field birthdayScreen = BirthdayPartyReservationActivity.class.getDeclaredField("_instance");
        // The field is private and static, so it is opened by reflection and set with a null
        // receiver.
        birthdayScreen.setAccessible(true);
        birthdayScreen.set(null, null);
    }

    @Test
    public void afterARotationThePriceListStillLeadsToTheDates() throws Exception {
        MainActivity main = Reservations.hub();
        AppHarness.tap(main, "Private Lesson");
        // nextRotated returns the lesson activity after a rotation; choosing a price and Next must
        // still reach the date step.
        PrivateLessonActivity lesson = AppHarness.nextRotated(main, PrivateLessonActivity.class);
        Reservations.choose(lesson, "Hour");
        AppHarness.tap(lesson, "Next");
        assertNotNull(lesson.findViewById(R.id.et_primary_date));
    }

    @Test
    public void aLessonGoesFromThePriceListToTheReceipt() throws Exception {
        CustomerSession.addTestCard(new Card("4242424242424242", 12, 2040, "123"));
        MainActivity main = Reservations.hub();
        AppHarness.tap(main, "Private Lesson");
        PrivateLessonActivity lesson = AppHarness.next(main, PrivateLessonActivity.class);
        assertEquals("Lessons", text(lesson, R.id.tvMessage));

        Reservations.choose(lesson, "Hour");
        AppHarness.tap(lesson, "Next");
        // Months are zero-based as in java.util.Calendar: 5 is June, so these values display as
        // "June 01, 2030 06.45 PM" and are sent as utc() of the same fields.
        Reservations.pick(lesson, R.id.et_primary_date, 2030, 5, 1, 18, 45);
        Reservations.pick(lesson, R.id.et_alternate_date, 2030, 5, 2, 9, 15);
        assertEquals("June 01, 2030 06.45 PM", text(lesson, R.id.et_primary_date));
        AppHarness.tap(lesson, "Next");
        Reservations.details(lesson);
        AppHarness.tap(lesson, "Next");

        // 10% of 49.99 plus 49.99 + 0.30 grossed up by 2.9%: 56.791 charged as 56.80
        AppHarness.await(() -> "Visa 4242".equals(text(lesson, R.id.tv_payment_card)));
        assertEquals("$49.99", text(lesson, R.id.tv_sub));
        // Traced: 50.29 / 0.971 = 51.792, plus 4.999 gives 56.791, rounded up to 56.80; the fee is
        // 56.80 - 49.99 = 6.81.
        assertEquals("$6.81", text(lesson, R.id.tv_convenience_fee));
        assertEquals("$56.80", text(lesson, R.id.tv_total));
        Reservations.type(lesson, R.id.et_email, "parent@example.com");
        AppHarness.tap(lesson, "Submit");

        AppHarness.await(() -> lesson.findViewById(R.id.tv_receipt_total) != null);
        assertEquals("PRIVATE LESSON FOR Mia Chen", text(lesson, R.id.tv_receipt_description));
        assertEquals("$49.99", text(lesson, R.id.tv_receipt_amount));
        assertEquals("$6.81", text(lesson, R.id.tv_receipt_convenience_fee));
        assertEquals("$56.80", text(lesson, R.id.tv_receipt_total));
        // resources_data holds one entry under a generated key, so its first value is this
        // reservation.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) AppHarness.value("resources_data")).values().iterator().next();
        assertEquals("lesson", sent.get("type"));
        assertEquals(utc(2030, 5, 1, 18, 45), sent.get("primary_date"));
        assertEquals("Sensei Ito", sent.get("request_instructor"));
    }

    /** From the hub to the checkout of the lesson with this price title. */
    private static PrivateLessonActivity checkout(String price) {
        MainActivity main = Reservations.hub();
        AppHarness.tap(main, "Private Lesson");
        PrivateLessonActivity lesson = AppHarness.next(main, PrivateLessonActivity.class);
        Reservations.choose(lesson, price);
        AppHarness.tap(lesson, "Next");
        Reservations.pick(lesson, R.id.et_primary_date, 2030, 5, 1, 18, 45);
        Reservations.pick(lesson, R.id.et_alternate_date, 2030, 5, 2, 9, 15);
        AppHarness.tap(lesson, "Next");
        Reservations.details(lesson);
        AppHarness.tap(lesson, "Next");
        return lesson;
    }

    @Test
    public void aWholeDollarFeeReachesTheReceipt() throws Exception {
        // 10% of 13.00 plus 13.30 grossed up by 2.9%: 14.9972 charged as 15.00, a fee of 2 even
        FirebaseDatabase.getInstance().getReference().child("resources/private-lessons/-l/price/-1/amount").setValue(13);
        CustomerSession.addTestCard(new Card("4242424242424242", 12, 2040, "123"));
        PrivateLessonActivity lesson = checkout("Half hour");
        AppHarness.await(() -> "Visa 4242".equals(text(lesson, R.id.tv_payment_card)));
        Reservations.type(lesson, R.id.et_email, "parent@example.com");
        AppHarness.tap(lesson, "Submit");

        AppHarness.await(() -> lesson.findViewById(R.id.tv_receipt_total) != null);
        assertEquals("$2.00", text(lesson, R.id.tv_receipt_convenience_fee));
        assertEquals("$15.00", text(lesson, R.id.tv_receipt_total));
    }
}
