/*
 * Runs the app under Robolectric and checks the announcements screen for one saved school. Each
 * test starts from the same four announcements: three for "-north" and one for "-south". It saves
 * the school and an unread count of 4, refreshes the token, opens MainActivity and taps
 * Announcements. The tests then read the list's visible rows and the empty view.
 */
package com.alderen;

import static com.alderen.AppHarness.ORG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alderen.firebase.FbInstanceIdService;
import com.alderen.helper.PrefManager;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    /**
     * Builds one single-quoted entry keyed by its title. created_at and updated_at get the same
     * time, and the message is "About " plus the title.
     */
    private static String announcement(String title, String school, String updatedAt) {
        return "'" + title + "': {'title': '" + title + "', 'message': 'About " + title + "', 'school_id': '" + school
                + "', 'organization_id': '" + ORG + "', 'created_at': '" + updatedAt + "', 'updated_at': '" + updatedAt + "'}";
    }

    /** The menu of an install whose saved school is the given one, after a tap on its Announcements tile. */
    private static MainActivity announcements(String school) throws Exception {
        // The two March 5 entries differ only in the time of day, so the ordering test also checks
        // the time and not just the date.
        AppHarness.reset("{'announcements': {"
                + announcement("-a1 Morning", "-north", "2019-03-05 09:15:00") + ","
                + announcement("-a2 Noon", "-north", "2019-03-05 12:30:00") + ","
                + announcement("-a3 Older", "-north", "2019-02-01 10:00:00") + ","
                + announcement("-a4 South", "-south", "2019-03-06 10:00:00") + "}}");
        PrefManager prefs = PrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.save(PrefManager.KEY_SCHOOL, school);
        // Set to a non-zero value so the first test can see the count drop to 0 once the screen is
        // opened.
        prefs.save(PrefManager.KEY_ANNOUNCEMENT_COUNTER, 4);
        Robolectric.buildService(FbInstanceIdService.class).create().get().onTokenRefresh();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        AppHarness.tap(main, "Announcements");
        return main;
    }

    /**
     * Reads only the rows that are attached, so it sees the rows laid out in the list and nothing
     * more.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void listsTheSavedSchoolsAnnouncementsNewestFirstAndClearsTheCounter() throws Exception {
        MainActivity main = announcements("-north");

        RecyclerView list = main.findViewById(R.id.rv_announcement_list);
        // Newest updated_at first: 12:30 comes before 09:15 on the same day, and the February
        // entry comes last. The "-south" entry is left out.
        assertEquals(List.of("-a2 Noon", "-a1 Morning", "-a3 Older"), texts(list, R.id.tv_announcement_title));
        assertEquals(List.of("About -a2 Noon", "About -a1 Morning", "About -a3 Older"), texts(list, R.id.tv_announcement_details));
        // Only month and day are shown, so both March 5 rows read "Mar 05".
        assertEquals(List.of("Mar 05", "Mar 05", "Feb 01"), texts(list, R.id.tv_announcement_date));
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_announcements).getVisibility());
        assertEquals(0, PrefManager.getInstance(main).getInt(PrefManager.KEY_ANNOUNCEMENT_COUNTER));
    }

    @Test
    public void aLeftScreenNoLongerFollowsTheAnnouncements() throws Exception {
        MainActivity main = announcements("-north");
        RecyclerView list = main.findViewById(R.id.rv_announcement_list);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // Leaves the screen, then changes a title in the database. The list must still hold the
        // same adapter it had before.
        AppHarness.tap(main, "Back");
        FirebaseDatabase.getInstance().getReference().child("announcements/-a1 Morning/title").setValue("Changed");
        AppHarness.idle();
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void aSchoolWithoutAnnouncementsShowsTheEmptyView() throws Exception {
        // Neither seeded school matches "-east", so the list is hidden and the empty view is
        // shown.
        MainActivity main = announcements("-east");

        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_announcements).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rv_announcement_list).getVisibility());
    }
}
