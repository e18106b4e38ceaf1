/*
 * Exercises the main menu of MainActivity: tile navigation and Back, double taps and recreation,
 * password-protected tiles, and badge counters stored under the device's badges node in the
 * Firebase database. Each test resets the data, runs the token refresh of FbInstanceIdService,
 * builds the activity and idles so the startup listeners deliver their data. The current screen is
 * read as a fragment class name from the activity's fragment manager. Unlocked passwords are
 * checked through PrefManager flags.
 */
package com.alderen;

import static com.alderen.AppHarness.ORG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alderen.firebase.FbInstanceIdService;
import com.alderen.fragment.AnnouncementFragment;
import com.alderen.fragment.ContactsFragment;
import com.alderen.fragment.EventNewsFragment;
import com.alderen.fragment.MainMenuFragment;
import com.alderen.fragment.NewVideoFragment;
import com.alderen.fragment.ScheduleFragment;
import com.alderen.fragment.StudentResourcesFragment;
import com.alderen.helper.PrefManager;
import com.alderen.launch.Launcher;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Order matters: the data is reset and the token refresh runs before the activity is built,
     * and the final idle delivers the data loaded at startup.
     */
    private static MainActivity start(String json) throws Exception {
        AppHarness.reset(json);
        Robolectric.buildService(FbInstanceIdService.class).create().get().onTokenRefresh();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        return main;
    }

    private static String shown(MainActivity main) {
        // Returns the class name of the fragment in front; tests compare it with getName() of the
        // expected class.
        return main.get_fragmentManager().getCurrentFragment();
    }

    /**
     * Works on the latest dialog, so it must follow the tap that opened the password prompt. It
     * returns that same dialog so callers can check whether it is still showing or reused.
     */
    private static Dialog enter(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_protected_password)).setText(password);
        dialog.findViewById(R.id.btn_continue).performClick();
        AppHarness.idle();
        return dialog;
    }

    /**
     * Writes one number and idles so the menu's listeners see the change before the assertions
     * run.
     */
    private static void set(String path, long value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        AppHarness.idle();
    }

    @Test
    public void eachTileOpensItsScreenAndBackReturnsToTheMenu() throws Exception {
        MainActivity main = start("{}");
        String[] tiles = {"Announcements", "Events & News", "Contact Us", "Student Resources",
                "Class Schedule", "Requirement Videos"};
        Class<?>[] screens = {AnnouncementFragment.class, EventNewsFragment.class, ContactsFragment.class,
                StudentResourcesFragment.class, ScheduleFragment.class, NewVideoFragment.class};
        // The two arrays are paired by index: tile i must open screens[i], and Back must return to
        // the menu before the next tile is tried.
        for (int i = 0; i < tiles.length; i++) {
            AppHarness.tap(main, tiles[i]);
            assertEquals(screens[i].getName(), shown(main));
            AppHarness.tap(main, "Back");
            assertEquals(MainMenuFragment.class.getName(), shown(main));
        }
    }

    @Test
    public void aDoubleTappedTileOrARotationLeavesOneScreenAndTheTilesStillSwitch() throws Exception {
        AppHarness.reset("{}");
        Robolectric.buildService(FbInstanceIdService.class).create().get().onTokenRefresh();
        // Keeps the controller so the same activity can be recreated later, as a rotation would.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.idle();
        MainActivity main = screen.get();
        View tile = AppHarness.find(main.getWindow().getDecorView(), "Student Resources");
        // Both clicks land before any idle. A single Back must still reach the menu, and "School
        // Materials" must be gone, so only one resources screen was opened.
        Launcher.click(tile);
        Launcher.click(tile);
        AppHarness.idle();
        AppHarness.tap(main, "Back");
        assertEquals(MainMenuFragment.class.getName(), shown(main));
        assertNull(AppHarness.find(main.getWindow().getDecorView(), "School Materials"));

        AppHarness.tap(main, "Student Resources");
        // Recreating right after Student Resources was tapped is expected to show the menu, not
        // the resources screen.
        main = screen.recreate().get();
        AppHarness.idle();
        assertEquals(MainMenuFragment.class.getName(), shown(main));
        assertNull(AppHarness.find(main.getWindow().getDecorView(), "School Materials"));
        // A second recreation checks that tapping the tile afterwards still switches to the
        // resources screen.
        main = screen.recreate().get();
        AppHarness.idle();
        AppHarness.tap(main, "Student Resources");
        assertEquals(StudentResourcesFragment.class.getName(), shown(main));
    }

    @Test
    public void aPasswordTileOpensWithItsOrTheSuperPasswordOnceAndThenWithoutAsking() throws Exception {
        // Three feature entries: one password for announcements, one for events, and super_p,
        // whose password must open a tile even though that tile has its own password.
        MainActivity main = start("{'feature': {"
                + "'a': {'featureName': 'announcement', 'featurePassword': 'kiai'},"
                + "'e': {'featureName': 'event', 'featurePassword': 'dojo'},"
                + "'s': {'featureName': 'super_p', 'featurePassword': 'sensei'}}}");
        AppHarness.tap(main, "Announcements");
        // An empty entry keeps the dialog open and shows the required-password error.
        Dialog dialog = enter("");
        assertTrue(dialog.isShowing());
        assertEquals("Password required to access this section.",
                ((TextView) dialog.findViewById(R.id.et_protected_password)).getError().toString());
        // "dojo" is the events password, so it is rejected for announcements and the menu stays in
        // front.
        enter("dojo");
        assertTrue(dialog.isShowing());
        assertEquals("Password is incorrect.",
                ((TextView) dialog.findViewById(R.id.et_protected_password)).getError().toString());
        assertEquals(MainMenuFragment.class.getName(), shown(main));

        // The announcement password closes the dialog, opens the screen and stores a flag.
        enter("kiai");
        assertFalse(dialog.isShowing());
        assertEquals(AnnouncementFragment.class.getName(), shown(main));
        assertTrue(PrefManager.getInstance(main).getBoolean(PrefManager.PWD_ANNOUNCEMENT));
        AppHarness.tap(main, "Back");
        AppHarness.tap(main, "Announcements");
        // Because of that flag, the next tap opens the screen without a new prompt: the latest
        // dialog is still the same object.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(AnnouncementFragment.class.getName(), shown(main));

        AppHarness.tap(main, "Back");
        AppHarness.tap(main, "Events & News");
        // Events has no flag yet, so a new dialog appears. "sensei", the super_p password, opens
        // the screen and sets the events flag.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        enter("sensei");
        assertEquals(EventNewsFragment.class.getName(), shown(main));
        assertTrue(PrefManager.getInstance(main).getBoolean(PrefManager.PWD_NEWS_EVENTS));
    }

    @Test
    public void aBadgeCountShowsOnItsTileAndTheTileTapWritesZero() throws Exception {
        // Badge counters live at devices/<organization>/<token>/badges/<tile>/byOrganization and
        // .../bySchool.
        String device = "devices/" + ORG + "/" + AppHarness.token();
        MainActivity main = start("{}");
        set(device + "/badges/announcements/byOrganization", 2);
        set(device + "/badges/announcements/bySchool", 1);
        set(device + "/badges/classSchedule/bySchool", 4);
        TextView announcements = main.findViewById(R.id.tv_announcement_count);
        assertEquals(View.VISIBLE, announcements.getVisibility());
        // The tile shows the sum of its counters, 2 + 1 = 3. The class tile shows its single
        // bySchool value of 4, and events has no badge node, so its count stays GONE.
        assertEquals("3", announcements.getText().toString());
        assertEquals("4", ((TextView) main.findViewById(R.id.tv_class_count)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_events_count).getVisibility());

        AppHarness.tap(main, "Announcements");
        // Opening a tile writes 0 to both of its counters and leaves other tiles' counters alone,
        // so after Back only the class badge is still visible.
        assertEquals(0L, AppHarness.value(device + "/badges/announcements/byOrganization"));
        assertEquals(0L, AppHarness.value(device + "/badges/announcements/bySchool"));
        assertEquals(4L, AppHarness.value(device + "/badges/classSchedule/bySchool"));
        AppHarness.tap(main, "Back");
        assertEquals(View.GONE, main.findViewById(R.id.tv_announcement_count).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_class_count).getVisibility());
    }

    @Test
    public void aBadgeWithOneOfItsCountersShowsThatOneAndALeftMenuNoLongerFollowsTheBadges() throws Exception {
        String badges = "devices/" + ORG + "/" + AppHarness.token() + "/badges/";
        MainActivity main = start("{}");
        // Each node is written with just one of its two counters, and the tile is expected to show
        // that one value. The class tile's byOrganization 4 is still expected to leave its count
        // GONE.
        FirebaseDatabase.getInstance().getReference().child(badges + "announcements").setValue(Map.of("bySchool", 1));
        FirebaseDatabase.getInstance().getReference().child(badges + "requirementVideos").setValue(Map.of("byOrganization", 2));
        FirebaseDatabase.getInstance().getReference().child(badges + "studentHandbook").setValue(Map.of("bySchool", 3));
        FirebaseDatabase.getInstance().getReference().child(badges + "classSchedule").setValue(Map.of("byOrganization", 4));
        AppHarness.idle();
        TextView announcements = main.findViewById(R.id.tv_announcement_count);
        assertEquals("1", announcements.getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_videos_count)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_resources_count)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_class_count).getVisibility());

        // Once the menu is left for Contact Us, a new bySchool value of 5 must not reach the held
        // view, which keeps showing "1".
        AppHarness.tap(main, "Contact Us");
        set(badges + "announcements/bySchool", 5);
        assertEquals("1", announcements.getText().toString());
    }
}
