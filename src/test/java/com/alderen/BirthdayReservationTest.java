/*
 * Drives a birthday-party booking from the main hub through the price list, date picking, guest
 * details and Stripe checkout to the receipt. The reset data sets a flat fee of 5 and a zero
 * percentage. Each test walks the screens with AppHarness taps and uses AppHarness.await wherever
 * the card lookup or the submit finishes off the main thread. The last test reuses the same walk
 * through the checkout helper.
 */
package com.alderen;

import static com.alderen.Reservations.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.database.FirebaseDatabase;
import com.stripe.android.CustomerSession;
import com.stripe.android.model.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BirthdayReservationTest {

    @Before
    public void setUp() throws Exception {
        Reservations.reset("{'dollar_amount': 5, 'percentage': 0}");
    }

    /** The picked local time as the UTC instant the backend is sent. */
    static String utc(int year, int month, int day, int hour, int minute) {
        // The pattern is formatted in UTC while GregorianCalendar reads its fields in the default
        // zone, so the result is the picked local time converted to a UTC instant. The month is
        // zero-based, so 2 is March.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new GregorianCalendar(year, month, day, hour, minute).getTime());
    }

    @Test
    public void afterARotationThePriceListStillLeadsToTheDates() throws Exception {
        MainActivity main = Reservations.hub();
        AppHarness.tap(main, "Birthday Party");
        // The party screen is recreated right after it opens, so the price list must still work on
        // the rebuilt activity.
        BirthdayPartyReservationActivity party = AppHarness.nextRotated(main, BirthdayPartyReservationActivity.class);
        Reservations.choose(party, "Small party");
        AppHarness.tap(party, "Next");
        assertNotNull(party.findViewById(R.id.et_primary_date));
    }

    @Test
    public void aPartyGoesFromThePriceListToTheReceipt() throws Exception {
        // The card is registered before the hub opens so that checkout can find it and show it as
        // the card text awaited below.
        CustomerSession.addTestCard(new Card("4242424242424242", 12, 2040, "123"));
        MainActivity main = Reservations.hub();
        AppHarness.tap(main, "Birthday Party");
        BirthdayPartyReservationActivity party = AppHarness.next(main, BirthdayPartyReservationActivity.class);
        assertEquals("Parties", text(party, R.id.tvMessage));
        assertNotNull(AppHarness.find(party.getWindow().getDecorView(), "$250.00"));
        AppHarness.tap(party, "View PDF");
        // The PDF button starts an activity whose extra carries the document URL under the
        // backend's files path.
        assertEquals("http://127.0.0.1:8642/files/birthday-party.pdf",
                shadowOf(party).getNextStartedActivity().getStringExtra(PDFActivity.KEY_DOCUMENT_URL));

        Reservations.choose(party, "Small party");
        AppHarness.tap(party, "Next");
        // The months are zero-based here too, and the alternate date falls on the following day.
        Reservations.pick(party, R.id.et_primary_date, 2030, 2, 14, 15, 30);
        Reservations.pick(party, R.id.et_alternate_date, 2030, 2, 15, 10, 0);
        assertEquals("March 14, 2030 03.30 PM", text(party, R.id.et_primary_date));
        AppHarness.tap(party, "Next");
        Reservations.details(party);
        Reservations.type(party, R.id.etNoGuest, "12");
        AppHarness.tap(party, "Next");

        // 19.99 + 0.30 grossed up by 2.9%, plus the flat 5: 25.896 charged as 25.90
        AppHarness.await(() -> "Visa 4242".equals(text(party, R.id.tv_payment_card)));
        // The fee is the total less the subtotal: 25.90 minus 19.99 gives 5.91.
        assertEquals("$19.99", text(party, R.id.tv_sub));
        assertEquals("$5.91", text(party, R.id.tv_convenience_fee));
        assertEquals("$25.90", text(party, R.id.tv_total));
        Reservations.type(party, R.id.et_email, "parent@example.com");
        AppHarness.tap(party, "Submit");

        // Submitting finishes off the main thread, so the receipt's total view exists only once
        // the backend has answered.
        AppHarness.await(() -> party.findViewById(R.id.tv_receipt_total) != null);
        assertEquals("BIRTHDAY RESERVATION FOR Mia Chen", text(party, R.id.tv_receipt_description));
        assertEquals("$19.99", text(party, R.id.tv_receipt_amount));
        assertEquals("$5.91", text(party, R.id.tv_receipt_convenience_fee));
        assertEquals("$25.90", text(party, R.id.tv_receipt_total));
        // This takes the only booking the test writes under resources_data. It checks that both
        // dates were sent as UTC instants, the phone in its formatted form and the guest count as
        // a Long.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) AppHarness.value("resources_data")).values().iterator().next();
        assertEquals(utc(2030, 2, 14, 15, 30), sent.get("primary_date"));
        assertEquals(utc(2030, 2, 15, 10, 0), sent.get("alternate_date"));
        assertEquals("(555) 123-4567", sent.get("phone"));
        assertEquals(12L, sent.get("number_of_guest"));
    }

    /** From the hub to the checkout of the party with this price title. */
    private static BirthdayPartyReservationActivity checkout(String price) {
        MainActivity main = Reservations.hub();
        AppHarness.tap(main, "Birthday Party");
        BirthdayPartyReservationActivity party = AppHarness.next(main, BirthdayPartyReservationActivity.class);
        // Only the price title varies between callers; the dates and the guest count match the
        // full walk above.
        Reservations.choose(party, price);
        AppHarness.tap(party, "Next");
        Reservations.pick(party, R.id.et_primary_date, 2030, 2, 14, 15, 30);
        Reservations.pick(party, R.id.et_alternate_date, 2030, 2, 15, 10, 0);
        AppHarness.tap(party, "Next");
        Reservations.details(party);
        Reservations.type(party, R.id.etNoGuest, "12");
        AppHarness.tap(party, "Next");
        return party;
    }

    @Test
    public void aWholeDollarFeeReachesTheReceipt() throws Exception {
        // 23.30 grossed up by 2.9%, plus the flat 5: 28.9959 charged as 29.00, a fee of 6 even
        FirebaseDatabase.getInstance().getReference().child("resources/birthday-reservations/-b/price/-1/amount").setValue(23);
        CustomerSession.addTestCard(new Card("4242424242424242", 12, 2040, "123"));
        BirthdayPartyReservationActivity party = checkout("Small party");
        AppHarness.await(() -> "Visa 4242".equals(text(party, R.id.tv_payment_card)));
        Reservations.type(party, R.id.et_email, "parent@example.com");
        AppHarness.tap(party, "Submit");

        AppHarness.await(() -> party.findViewById(R.id.tv_receipt_total) != null);
        assertEquals("$6.00", text(party, R.id.tv_receipt_convenience_fee));
        assertEquals("$29.00", text(party, R.id.tv_receipt_total));
    }
}
