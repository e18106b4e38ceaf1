/*
 * Checks the Contact Us screen: which contacts it lists for the saved school, how the list behaves
 * on database changes while open and after leaving, and what its social-link and address taps
 * start. The setup seeds one organization contact, one contact and social entry for each of two
 * schools, saves the north school, grants fine location and triggers a token refresh. It then
 * opens the screen from the main menu, and every test works on the main field.
 */
package com.alderen;

import static com.alderen.AppHarness.ORG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alderen.firebase.FbInstanceIdService;
import com.alderen.helper.PrefManager;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Contact Us opens inside this activity, so the tests find the list and the link buttons among
     * its views.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The office belongs only to the organization. The north contact has coordinates and
        // matches the saved school, while the south contact has no coordinates and belongs to
        // another school. The north school's social entry has only a homepage.
        AppHarness.reset("{'contacts': {"
                + "'-office': {'location': 'Head Office', 'address': '1 Main Street', 'state': 'OR', 'zip': '97000',"
                + " 'phone': '555-0100', 'email': 'office@dojo.example', 'organization_id': '" + ORG + "'},"
                + "'-north': {'location': 'North Dojo', 'address': '12 Pine Street', 'state': 'OR', 'zip': '97001',"
                + " 'phone': '555-0101', 'latitude': '45.5231', 'longitude': '-122.6765', 'school_id': '-north'},"
                + "'-south': {'location': 'South Dojo', 'address': '40 Oak Avenue', 'state': 'OR', 'zip': '97002', 'school_id': '-south'}},"
                + "'socials': {'-s1': {'school_id': '-north', 'homepage': 'https://north.dojo.example'},"
                + " '-s2': {'school_id': '-south', 'twitter': 'https://twitter.example/south'}}}");
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).save(PrefManager.KEY_SCHOOL, "-north");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The token refresh runs before the main screen is built.
        Robolectric.buildService(FbInstanceIdService.class).create().get().onTokenRefresh();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        AppHarness.tap(main, "Contact Us");
    }

    private List<String> names() {
        // A RecyclerView holds children only for the rows laid out, so this reads the names of the
        // visible rows in order.
        RecyclerView list = main.findViewById(R.id.rv_contact_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_contact_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void listsTheSchoolsContactThenTheOrganizationsAlsoAfterAChangeAndTheSchoolsSocialLinks() {
        // The saved school's contact comes first, then the organization's; the other school's
        // contact is left out.
        assertEquals(List.of("North Dojo", "Head Office"), names());
        FirebaseDatabase.getInstance().getReference().child("contacts/-north/phone").setValue("555-0111");
        AppHarness.idle();
        // A change to a listed contact must not duplicate or reorder the rows.
        assertEquals(List.of("North Dojo", "Head Office"), names());
        // The north school's social entry has no twitter link, so that button stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.iv_twitter).getVisibility());

        main.findViewById(R.id.iv_website).performClick();
        assertEquals("https://north.dojo.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSocialLinkNoAppOpensSaysSo() {
        // The homepage is given without a scheme. With checkActivities on, starting an activity
        // that nothing resolves throws, and the screen must answer with a dialog instead.
        FirebaseDatabase.getInstance().getReference().child("socials/-s1/homepage").setValue("north.dojo.example");
        AppHarness.idle();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.iv_website).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppHarness.find(dialog.getWindow().getDecorView(), "Unable to open link."));
    }

    @Test
    public void aLeftScreenNoLongerFollowsTheContacts() {
        RecyclerView list = main.findViewById(R.id.rv_contact_list);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // After the screen is left, a contact change must not install a new adapter on the old
        // list.
        AppHarness.tap(main, "Back");
        FirebaseDatabase.getInstance().getReference().child("contacts/-north/phone").setValue("555-0111");
        AppHarness.idle();
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void directionsListenForOneLocationFixOnly() {
        // An address row's text puts the address, the location with its state, and the zip on
        // separate lines.
        AppHarness.tap(main, "12 Pine Street\nNorth Dojo, OR\n97001");
        LocationManager locations = main.getSystemService(LocationManager.class);
        // One fix is fed from each provider; afterwards no location listener may remain
        // registered.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).simulateLocation(new Location(provider));
        }
        AppHarness.idle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void anAddressTapOpensDirectionsAndOneWithoutLocationSaysSo() {
        AppHarness.tap(main, "12 Pine Street\nNorth Dojo, OR\n97001");
        Intent directions = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The north contact's latitude and longitude become the maps query.
        assertEquals("https://www.google.com/maps/search/?api=1&query=45.5231,-122.6765", directions.getDataString());

        // The office contact has no coordinates, so no activity starts and a dialog explains why.
        AppHarness.tap(main, "1 Main Street\nHead Office, OR\n97000");
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppHarness.find(dialog.getWindow().getDecorView(), "Unable to get map location."));
    }
}
