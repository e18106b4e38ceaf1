/*
 * Robolectric tests of the first launch: SplashActivity leads to the school list on a first run
 * and straight to MainActivity later. The database holds three schools, two in the harness
 * organisation ORG and one in another. Tapping a school must save it both in the preferences and
 * under this install's device node.
 */
package com.alderen;

import static com.alderen.AppHarness.ORG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alderen.helper.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Far Club belongs to another organisation, so it must not be listed.
        AppHarness.reset("{'schools': {"
                + "'-north': {'name': 'North Dojo', 'organization_id': '" + ORG + "'},"
                + "'-south': {'name': 'South Dojo', 'organization_id': '" + ORG + "'},"
                + "'-far': {'name': 'Far Club', 'organization_id': '-another'}}}");
    }

    @Test
    public void firstRunListsTheSchoolsAndTheTappedOneOpensTheMenu() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHarness.idle();
        SchoolActivity schools = AppHarness.next(splash, SchoolActivity.class);
        assertNotNull(AppHarness.find(schools.getWindow().getDecorView(), "North Dojo"));
        assertNotNull(AppHarness.find(schools.getWindow().getDecorView(), "South Dojo"));
        assertNull(AppHarness.find(schools.getWindow().getDecorView(), "Far Club"));

        // The tap must save the school locally and under devices/ORG/<token>/school_id before
        // MainActivity opens.
        AppHarness.tap(schools, "South Dojo");

        assertEquals("-south", PrefManager.getInstance(schools).getString(PrefManager.KEY_SCHOOL));
        assertEquals("-south", AppHarness.value("devices/" + ORG + "/" + AppHarness.token() + "/school_id"));
        MainActivity main = AppHarness.next(schools, MainActivity.class);
        // The announcements button is present only once the main menu has been laid out.
        assertNotNull(main.findViewById(R.id.view_announcement_btn));
    }

    @Test
    public void laterRunOpensTheMenuDirectly() {
        // Clearing the first-launch flag makes the splash skip the school list. Reaching
        // MainActivity is the only check.
        PrefManager.getInstance(RuntimeEnvironment.getApplication())
                .setIsFirstTimeLaunch(PrefManager.IS_FIRST_TIME_LAUNCH, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHarness.next(splash, MainActivity.class);
    }
}
