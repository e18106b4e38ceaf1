/*
 * Covers the Events and News list and what opens from it: event details with RSVP and sign-up, and
 * the receipts of sign-ups kept on the device. DATA, which EventSignupTest also uses, seeds the
 * north school with news and with current, ended, other-school and organization-wide events. It
 * also holds a sign-up form, fee settings and two recorded sign-ups. setUp loads DATA and saves
 * the north school; events opens the list from the main menu, and shows searches a screen's views
 * for a text.
 */
package com.alderen;

import static com.alderen.AppHarness.ORG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alderen.helper.PrefManager;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The tall screen lets the RecyclerViews lay out more rows, because the tests read only the
 * children that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class EventsTest {

    /** North Dojo's news and events (one ended, one South only), a sign-up form and its fees. */
    static final String DATA = "{'schools': {'-north': {'name': 'North Dojo', 'organization_id': '" + ORG + "'}},"
            + "'news': {'-n1': {'title': 'New Mats', 'description': 'Soft', 'school_id': '-north', 'created_at': '2024-02-01 10:00:00'},"
            + " '-n2': {'title': 'South Hours', 'description': 'Sundays', 'school_id': '-south', 'created_at': '2024-02-02 10:00:00'}},"
            + "'events': {'-cup': {'title': 'Spring Cup', 'description': '<p>Bring <b>gear</b></p>', 'isCkEditor': 'true', 'rsvp': 1,"
            + "  'schedule': '2031-05-10 09:00', 'end_date': '2031-05-10 17:00:00', 'school_id': '-north', 'organization_id': '" + ORG + "',"
            + "  'sign_up_form': '-form', 'sign_up_cost': {'0': {'price_title': 'Member', 'amount': 25}, '1': {'price_title': 'Guest', 'amount': 30.5}}},"
            + " '-picnic': {'title': 'Picnic', 'description': 'At the park', 'rsvp': 1, 'schedule': '2031-07-04 12:00', 'end_date': '2031-07-04 16:00:00',"
            + "  'school_id': '-south,-north', 'organization_id': '" + ORG + "'},"
            + " '-seminar': {'title': 'Seminar', 'description': 'All schools', 'rsvp': 0, 'schedule': '2031-09-01 18:00', 'end_date': '2031-09-01 20:00:00',"
            + "  'school_id': '', 'organization_id': '" + ORG + "'},"
            + " '-camp': {'title': 'Winter Camp', 'description': 'Over', 'schedule': '2019-01-10 09:00', 'end_date': '2019-01-12 17:00:00', 'school_id': '-north'},"
            + " '-open': {'title': 'South Open', 'description': 'South', 'schedule': '2031-03-03 10:00', 'end_date': '2031-03-03 12:00:00', 'school_id': '-south'}},"
            + "'sign_up_forms': {'-form': {'questions': {'belt': {'order': 1, 'question': 'Belt rank', 'type': 'text'},"
            + "  'phone': {'order': 2, 'question': 'Parent phone', 'type': 'formatted_int'}}}},"
            + "'sign_up_settings': {'dollar_amount': 0, 'percentage': 5}, 'stripe_fee': {'dollar_amount': 0.3, 'percentage': 2.9},"
            // a sign-up as the backend records it; shown only when its key is kept on this device
            + "'sign_up_data': {'-s1': {'event_name': 'Spring Cup', 'sign_up_date': '2024-03-01 10:00:00', 'invoice_number': '1001',"
            + "  'convenienceFee': 4.74, 'transfer_amount': 5550, 'person': {'0': {'name': 'Ann Lee', 'price_title': 'Member', 'amount': 25},"
            + "  '1': {'name': 'Bo Lee', 'price_title': 'Guest', 'amount': 30.5}}},"
            + " '-s2': {'event_name': 'Other Cup', 'sign_up_date': '2024-03-02 10:00:00', 'invoice_number': '1002', 'convenienceFee': 1.5,"
            + "  'transfer_amount': 2500, 'person': {'0': {'name': 'Cy', 'price_title': 'Member', 'amount': 25}}}}}";

    @Before
    public void setUp() throws Exception {
        // In DATA, -cup has a sign-up form, two prices and rsvp 1, and -picnic lists several
        // schools. -seminar has an empty school_id but the organization, -camp has ended, and
        // -open and -n2 belong only to the south school.
        AppHarness.reset(DATA);
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).save(PrefManager.KEY_SCHOOL, "-north");
    }

    /** The main menu's Events tile: the list of the North Dojo's news and events. */
    static MainActivity events() {
        // Each call builds a fresh main activity. Events & News opens inside it, so callers read
        // the list from the activity returned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        AppHarness.tap(main, "Events & News");
        return main;
    }

    static boolean shows(Activity activity, String text) {
        return AppHarness.find(activity.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void theListKeepsTheSchoolsCurrentEventsAndDropsEndedOnes() {
        MainActivity main = events();
        // Both headers, the north school's news and the three current events for the north school
        // or the whole organization are shown.
        for (String text : new String[]{"NEWS", "New Mats", "EVENTS", "Spring Cup", "Picnic", "Seminar"}) {
            assertTrue(text, shows(main, text));
        }
        // The ended event, the south-only event and the south news stay out.
        assertFalse(shows(main, "Winter Camp"));
        assertFalse(shows(main, "South Open"));
        assertFalse(shows(main, "South Hours"));

        AppHarness.tap(main, "Spring Cup");
        EventDetailsActivity details = AppHarness.next(main, EventDetailsActivity.class);
        // Details are opened with the event's key in the EVENT_ID extra.
        assertEquals("-cup", details.getIntent().getStringExtra("EVENT_ID"));
        // Start and end are shown as month, day and 12-hour time.
        assertTrue(shows(details, "May 10 09:00 AM to May 10 05:00 PM"));
        assertTrue(shows(details, "SIGN UP"));

        // The Receipts control stays on the list screen and starts the receipts activity.
        AppHarness.tap(main, "Receipts");
        AppHarness.next(main, EventReceiptActivity.class);
    }

    @Test
    public void afternoonTimesSortAsSuchAndEntriesWithoutADateOrOrganizationDoNotStopTheList() {
        // These entries are written before the list opens. -n4 has no created_at and -mat has
        // neither an organization nor a school, and neither may stop the other rows from loading.
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("news/-n3").setValue(Map.of("title", "Noon Class", "school_id", "-north", "created_at", "2024-02-01 12:30:00"));
        db.child("news/-n4").setValue(Map.of("title", "Photos", "school_id", "-north"));
        db.child("events/-kata").setValue(Map.of("title", "Lunch Kata", "schedule", "2031-05-10 12:00",
                "end_date", "2031-05-10 13:00:00", "school_id", "-north"));
        db.child("events/-mat").setValue(Map.of("title", "Open Mat", "schedule", "2031-06-01 10:00",
                "end_date", "2031-06-01 12:00:00", "school_id", ""));
        RecyclerView list = events().findViewById(R.id.rv_news_events);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_event_title);
            // A row without a title view counts as an empty string, so the indexes keep their row
            // order.
            titles.add(title == null ? "" : title.getText().toString());
        }
        // The dateless news still shows, while the event with an empty school_id and no
        // organization does not.
        assertTrue(titles.toString(), titles.containsAll(List.of("Noon Class", "New Mats", "Photos", "Spring Cup", "Lunch Kata"))
                && !titles.contains("Open Mat"));
        // News runs newest first and events soonest first. Noon Class at 12:30 must lead New Mats
        // at 10:00 on the same day, which holds only if 12 is read as midday.
        assertTrue(titles.toString(), titles.indexOf("Noon Class") < titles.indexOf("New Mats")
                && titles.indexOf("Spring Cup") < titles.indexOf("Lunch Kata"));
    }

    @Test
    public void aLeftScreenNoLongerFollowsTheNewsAndEvents() {
        MainActivity main = events();
        RecyclerView list = main.findViewById(R.id.rv_news_events);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // Leaving the list and then changing an event must not install a new adapter on the old
        // list.
        AppHarness.tap(main, "Back");
        FirebaseDatabase.getInstance().getReference().child("events/-cup/title").setValue("Summer Cup");
        AppHarness.idle();
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void westOfUtcAnEventOnADateAloneShowsThatDayAndMonth() throws Exception {
        // The default zone is global to the JVM, so the finally block puts it back for later
        // tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // This replaces the setUp data with one event scheduled by a date alone.
            AppHarness.reset("{'events': {'-cup': {'title': 'Spring Cup', 'schedule': '2031-06-01',"
                    + " 'end_date': '2031-06-01 17:00:00', 'school_id': '-north'}}}");
            MainActivity main = events();
            // Read as UTC midnight, the date would fall on the evening before in this zone. The
            // big date and the month must show the scheduled day.
            assertEquals("01", ((TextView) main.findViewById(R.id.tv_date_big)).getText().toString());
            assertEquals("Jun", ((TextView) main.findViewById(R.id.tv_month)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void detailsOfAnEditorEventLoadHtmlAndAnRsvpIsRecordedOnce() {
        MainActivity main = events();
        AppHarness.tap(main, "Spring Cup");
        EventDetailsActivity details = AppHarness.next(main, EventDetailsActivity.class);
        // An event flagged isCkEditor loads its description into the WebView as HTML after a style
        // block, and its plain text view is hidden.
        String html = shadowOf((WebView) details.findViewById(R.id.wv_event_details)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<style") && html.endsWith("<p>Bring <b>gear</b></p>"));
        assertEquals(View.GONE, details.findViewById(R.id.tv_event_details).getVisibility());

        AppHarness.tap(details, "RSVP");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_first_name)).setText("Ann");
        ((EditText) dialog.findViewById(R.id.et_how_many)).setText("3");
        // The dialog's answer and submit controls are found by their text in the dialog's own
        // window.
        AppHarness.find(dialog.getWindow().getDecorView(), "Going").performClick();
        AppHarness.find(dialog.getWindow().getDecorView(), "Submit").performClick();
        AppHarness.idle();

        // Exactly one answer is stored under the event's key in rsvp.
        Map<?, ?> answers = (Map<?, ?>) AppHarness.value("rsvp/-cup");
        assertEquals(1, answers.size());
        Map<?, ?> answer = (Map<?, ?>) answers.values().iterator().next();
        assertEquals("Going", answer.get("answer"));
        assertEquals("Ann", answer.get("first_name"));
        assertEquals("3", answer.get("how_many"));
        // this device answered: the button says so, also when the event is opened again
        assertFalse(details.findViewById(R.id.tv_rsvp).isEnabled());
        // A new details screen built from the same intent must remember that this device answered.
        EventDetailsActivity again = Robolectric.buildActivity(EventDetailsActivity.class, details.getIntent()).setup().get();
        AppHarness.idle();
        TextView rsvp = again.findViewById(R.id.tv_rsvp);
        assertEquals("RSVP SENT", rsvp.getText().toString());
        assertFalse(rsvp.isEnabled());
    }

    @Test
    public void plainEventsShowTextAndOfferOnlyWhatTheyHave() {
        MainActivity main = events();
        // The picnic has rsvp 1 but no sign-up form, so only RSVP is offered.
        AppHarness.tap(main, "Picnic");
        EventDetailsActivity picnic = AppHarness.next(main, EventDetailsActivity.class);
        assertTrue(shows(picnic, "At the park"));
        assertTrue(shows(picnic, "RSVP"));
        assertFalse(shows(picnic, "SIGN UP"));
        // The back control finishes the details activity.
        AppHarness.tap(picnic, "< Back");
        assertTrue(picnic.isFinishing());

        // The list activity still takes taps after a details screen was started from it. The
        // seminar has rsvp 0, so no RSVP is offered.
        AppHarness.tap(main, "Seminar");
        EventDetailsActivity seminar = AppHarness.next(main, EventDetailsActivity.class);
        assertFalse(shows(seminar, "RSVP"));
        AppHarness.tap(main, "New Mats");
        EventDetailsActivity news = AppHarness.next(main, EventDetailsActivity.class);
        assertTrue(shows(news, "Soft"));
        // A news item shows its created_at as month name, day and 12-hour time, and offers neither
        // RSVP nor sign-up.
        assertEquals("February 01 10:00 AM", ((TextView) news.findViewById(R.id.tv_event_date)).getText().toString());
        assertFalse(shows(news, "RSVP"));
        assertFalse(shows(news, "SIGN UP"));
    }

    @Test
    public void afterARotationTheReceiptsListStillOpensAReceipt() {
        // The -s1 key is kept on the device, which makes that record appear among the receipts.
        AppController.getInstance().getDbAccess().storeSignUpDataKey("-s1");
        MainActivity main = events();
        AppHarness.tap(main, "Receipts");
        // The receipts screen is recreated before a receipt is opened.
        EventReceiptActivity receipts = AppHarness.nextRotated(main, EventReceiptActivity.class);
        AppHarness.tap(receipts, "Spring Cup");
        assertTrue(shows(receipts, "INVOICE NO. 1001"));
    }

    @Test
    public void theReceiptsListShowsAStoredSignUp() {
        AppController.getInstance().getDbAccess().storeSignUpDataKey("-s1");
        MainActivity main = events();
        AppHarness.tap(main, "Receipts");
        EventReceiptActivity receipts = AppHarness.next(main, EventReceiptActivity.class);
        // The list shows the sign-up date, and -s2, whose key is not kept, is absent.
        assertTrue(shows(receipts, "2024-03-01 10:00:00"));
        assertFalse(shows(receipts, "Other Cup"));

        AppHarness.tap(receipts, "Spring Cup");
        // The opened receipt shows the invoice, both persons and the stored fee of 4.74. It also
        // shows 60.24, which is the 55.50 of the two prices plus that fee.
        for (String text : new String[]{"INVOICE NO. 1001", "Ann Lee", "Bo Lee", "$4.74", "$60.24"}) {
            assertTrue(text, shows(receipts, text));
        }
        // DONE closes the receipt view in place and shows the list again.
        AppHarness.tap(receipts, "DONE");
        assertNull(receipts.findViewById(R.id.tv_invoice_no));
        assertNotNull(AppHarness.find(receipts.getWindow().getDecorView(), "Spring Cup"));
    }

    @Test
    public void aReceiptWithAWholeDollarFeeOpens() {
        // The fee is stored as a whole number; the receipt must still open and print it as 5.00.
        FirebaseDatabase.getInstance().getReference().child("sign_up_data/-s1/convenienceFee").setValue(5);
        AppController.getInstance().getDbAccess().storeSignUpDataKey("-s1");
        MainActivity main = events();
        AppHarness.tap(main, "Receipts");
        EventReceiptActivity receipts = AppHarness.next(main, EventReceiptActivity.class);
        AppHarness.tap(receipts, "Spring Cup");
        assertTrue(shows(receipts, "$5.00"));
    }
}
