/*
 * Robolectric tests of the Student Resources hub in MainActivity: its rows, the school materials
 * list and the school settings screen. The database holds two schools in ORG, one birthday entry
 * and one private-lesson entry for -north, three handbook files, and this install's device node
 * with its badge counters. school() changes only the saved school, so a test can switch it mid-way
 * and check that the next tap reads the new value. The started() and message() helpers consume the
 * next started intent and the latest dialog, so their order must follow the order of the taps.
 */
package com.alderen;

import static com.alderen.AppHarness.ORG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alderen.helper.PrefManager;
import com.alderen.launch.Launcher;
import com.alderen.model.BirthdaySettings;
import com.alderen.proshop.ProShopActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StudentResourcesTest {

    /**
     * The prefix of this install's badge counters. Each counter has a bySchool and a
     * byOrganization value.
     */
    private static final String BADGES = "devices/" + ORG + "/" + AppHarness.token() + "/badges/";

    @Before
    public void setUp() throws Exception {
        // Badges the tests do not check are seeded as zero.
        String zero = "{'bySchool': 0, 'byOrganization': 0}";
        // A single entry for -north, used both as the birthday entry -b and as the private-lesson
        // entry -l. -south has neither.
        String entry = "{'organization_id': '" + ORG + "', 'school_id': '-north', 'description': 'Ask us'}";
        // Two handbook files belong to -north and one to -far, so the materials list for -north
        // must hold exactly two rows. The events and announcements counters start non-zero so a
        // reset can be seen.
        AppHarness.reset("{'schools': {'-north': {'name': 'North Dojo', 'organization_id': '" + ORG + "'},"
                + " '-south': {'name': 'South Dojo', 'organization_id': '" + ORG + "'}},"
                + "'resources': {'birthday-reservations': {'-b': " + entry + "}, 'private-lessons': {'-l': " + entry + "}},"
                + "'files': {'handbook': {"
                + " '-old': {'title': 'Old Rules', 'school_id': '-north', 'file_url': 'http://127.0.0.1:8642/files/handbook.pdf', 'updated_at': '2019-01-05 10:15:00'},"
                + " '-new': {'title': 'Belt Test', 'school_id': '-north', 'file_url': 'http://127.0.0.1:8642/files/belt-test.pdf', 'updated_at': '2019-04-02 08:30:00'},"
                + " '-far': {'title': 'Far Rules', 'school_id': '-far', 'file_url': 'http://127.0.0.1:8642/files/handbook.pdf', 'updated_at': '2019-05-01 08:30:00'}}},"
                + "'devices': {'" + ORG + "': {'" + AppHarness.token() + "': {'school_id': '-north', 'badges': {"
                + " 'events': {'bySchool': 3, 'byOrganization': 2}, 'announcements': {'bySchool': 4, 'byOrganization': 0},"
                + " 'studentHandbook': " + zero + ", 'classSchedule': " + zero + ", 'requirementVideos': " + zero + "}}}}}");
        school("-north");
    }

    /**
     * Only the preference changes. The device node and the open screens keep the old school until
     * the app reads it again.
     */
    private static void school(String id) {
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).save(PrefManager.KEY_SCHOOL, id);
    }

    /**
     * A fresh MainActivity, idled so the database has loaded, with the Student Resources tile
     * tapped.
     */
    private static MainActivity hub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        AppHarness.tap(main, "Student Resources");
        return main;
    }

    /** The shown dialog's message; its OK closes it. */
    private static String message() {
        // The text is read before OK is clicked, because the click closes the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.tv_dialog_message_content)).getText().toString();
        dialog.findViewById(R.id.btn_ok).performClick();
        return text;
    }

    private static Intent started(Activity from, Class<?> type) {
        // Takes the intent off the queue, so the next call sees the next start. If nothing was
        // started the intent is null and the call fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void hubRowsOpenTheirScreensOrSayTheSchoolHasNotActivatedThem() {
        MainActivity main = hub();
        AppHarness.tap(main, "Birthday Party");
        // The intent carries the matching entry as a parcelable under BIRTHDAY_SETTINGS, and its
        // id is the database key -b.
        BirthdaySettings party = started(main, BirthdayPartyReservationActivity.class).getParcelableExtra("BIRTHDAY_SETTINGS");
        assertEquals("-b", party.getId());
        AppHarness.tap(main, "Private Lesson");
        started(main, PrivateLessonActivity.class);
        AppHarness.tap(main, "Pro Shop");
        started(main, ProShopActivity.class);

        school("-south");
        AppHarness.tap(main, "Birthday Party");
        assertEquals("Your school has not activated this function.", message());
        AppHarness.tap(main, "Private Lesson");
        assertEquals("Your school has not activated this function.", message());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void materialsListTheSavedSchoolsFilesNewestFirstAndOpenThemInThePdfViewer() {
        // Old Rules gets a later time on its own day before the hub opens. The list must show that
        // new time, and Belt Test, the later file, must still come first.
        FirebaseDatabase.getInstance().getReference().child("files/handbook/-old/updated_at").setValue("2019-01-05 12:15:00");
        MainActivity main = hub();
        AppHarness.tap(main, "School Materials");
        RecyclerView list = main.findViewById(R.id.rv_handbook);
        // The -far file is excluded, which leaves two rows.
        assertEquals(2, list.getChildCount());
        assertEquals("Belt Test", ((TextView) list.getChildAt(0).findViewById(R.id.tv_handbook_title)).getText().toString());
        assertEquals("Old Rules", ((TextView) list.getChildAt(1).findViewById(R.id.tv_handbook_title)).getText().toString());
        // The stored 24-hour times are shown as month, day and 12-hour time with AM or PM.
        assertNotNull(AppHarness.find(list, "Apr 02 08:30 AM"));
        assertNotNull(AppHarness.find(list, "Jan 05 12:15 PM"));

        AppHarness.tap(main, "Belt Test");
        Intent pdf = started(main, PDFActivity.class);
        assertEquals(PDFActivity.SCHOOL_MATERIALS, pdf.getStringExtra(PDFActivity.KEY_PAGE));
        assertEquals("-new", pdf.getStringExtra(PDFActivity.FILE_KEY));
        assertEquals("http://127.0.0.1:8642/files/belt-test.pdf", pdf.getStringExtra(PDFActivity.KEY_DOCUMENT_URL));

        // After switching to -south and reopening, no file matches, so the empty view replaces the
        // list.
        school("-south");
        AppHarness.tap(main, "Back");
        AppHarness.tap(main, "School Materials");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_resources).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rv_handbook).getVisibility());
    }

    @Test
    public void entriesWithoutASchoolListAreSkippedAndNoMatchSaysSo() {
        // Each kind gets entries -a and -z that have an organisation but no school_id. Database
        // keys sort them before and after the matching -b and -l, so the lookup meets an entry
        // without a school on both sides of the match.
        for (String job : new String[] {"birthday-reservations/", "private-lessons/"}) {
            FirebaseDatabase.getInstance().getReference().child("resources/" + job + "-a/organization_id").setValue(ORG);
            FirebaseDatabase.getInstance().getReference().child("resources/" + job + "-z/organization_id").setValue(ORG);
        }
        MainActivity main = hub();
        AppHarness.tap(main, "Birthday Party");
        started(main, BirthdayPartyReservationActivity.class);
        AppHarness.tap(main, "Private Lesson");
        started(main, PrivateLessonActivity.class);

        school("-south");
        AppHarness.tap(main, "Birthday Party");
        assertEquals("Your school has not activated this function.", message());
        AppHarness.tap(main, "Private Lesson");
        assertEquals("Your school has not activated this function.", message());
    }

    @Test
    public void leavingBeforeTheSettingsArriveStillOpensThem() {
        MainActivity main = hub();
        // Both clicks go through Launcher.click, back to back, so the hub is left before the
        // birthday settings have been read. The next two lines then let the fragment change and
        // the pending work finish.
        Launcher.click(AppHarness.find(main.getWindow().getDecorView(), "Birthday Party"));
        Launcher.click(AppHarness.find(main.getWindow().getDecorView(), "Back"));
        main.getSupportFragmentManager().executePendingTransactions();
        AppHarness.idle();

        // The reservation screen must still start once the settings arrive, even though the hub
        // has been left.
        started(main, BirthdayPartyReservationActivity.class);
    }

    /**
     * The text view that shows the school name sits directly in the row, so its parent is the row.
     * The returned value is the visibility of that row's check icon.
     */
    private static int tick(Activity settings, String school) {
        View row = (View) AppHarness.find(settings.getWindow().getDecorView(), school).getParent();
        return row.findViewById(R.id.iv_item_school_icon).getVisibility();
    }

    @Test
    public void changingSchoolSavesItOnTheDeviceAndResetsItsSchoolBadges() {
        MainActivity main = hub();
        AppHarness.tap(main, "Change School");
        SchoolSettingsActivity settings = AppHarness.next(main, SchoolSettingsActivity.class);
        assertEquals(View.VISIBLE, tick(settings, "North Dojo"));
        assertEquals(View.GONE, tick(settings, "South Dojo"));

        // Tapping the school that is already selected must leave the badges alone. Database
        // integers come back as long, hence 3L.
        AppHarness.tap(settings, "North Dojo");
        assertEquals(3L, AppHarness.value(BADGES + "events/bySchool"));

        // Switching to -south saves it in the preferences and on the device node. It zeroes the
        // bySchool counters and leaves byOrganization untouched (still 2).
        AppHarness.tap(settings, "South Dojo");
        assertEquals(View.VISIBLE, tick(settings, "South Dojo"));
        assertEquals(View.GONE, tick(settings, "North Dojo"));
        assertEquals("-south", PrefManager.getInstance(settings).getString(PrefManager.KEY_SCHOOL));
        assertEquals("-south", AppHarness.value("devices/" + ORG + "/" + AppHarness.token() + "/school_id"));
        assertEquals(0L, AppHarness.value(BADGES + "events/bySchool"));
        assertEquals(0L, AppHarness.value(BADGES + "announcements/bySchool"));
        assertEquals(2L, AppHarness.value(BADGES + "events/byOrganization"));

        AppHarness.tap(settings, "Back");
        assertTrue(settings.isFinishing());
        // MainActivity must read the newly saved -south, which has no birthday entry.
        AppHarness.tap(main, "Birthday Party");
        assertEquals("Your school has not activated this function.", message());
    }

    @Test
    public void settingsOpenedAgainAfterLeavingFollowASchoolRename() {
        MainActivity main = hub();
        AppHarness.tap(main, "Change School");
        // The first settings screen is built from the intent MainActivity actually started. It is
        // then left and fully destroyed before the second one opens.
        ActivityController<SchoolSettingsActivity> first =
                Robolectric.buildActivity(SchoolSettingsActivity.class, started(main, SchoolSettingsActivity.class)).setup();
        AppHarness.idle();
        AppHarness.tap(first.get(), "Back");
        first.pause().stop().destroy();
        AppHarness.tap(main, "Change School");
        SchoolSettingsActivity again = AppHarness.next(main, SchoolSettingsActivity.class);
        // The rename happens while only the second screen is alive. Its list must show the new
        // name, with the tick off because -north is still selected.
        FirebaseDatabase.getInstance().getReference().child("schools/-south/name").setValue("South Annex");
        AppHarness.idle();
        assertEquals(View.GONE, tick(again, "South Annex"));
    }
}
