/*
 * Drives the Invite a Friend screen of MainActivity under Robolectric, against data seeded by
 * AppHarness.reset. Each test saves a school id, opens the form through the Student Resources
 * menu, and checks which friend_settings texts are shown: the school's own entry when one exists,
 * otherwise the organization's. Sends are checked in BackendServer.outbox() by comparing its size
 * before and after, so mail left over from earlier tests does not count.
 */
package com.alderen;

import static com.alderen.AppHarness.ORG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Before
    public void setUp() throws Exception {
        // Seeds one school, a zeroed studentHandbook badge for this device, and two
        // friend_settings entries: one keyed by organization_id and one by school_id. The screen
        // is expected to drop the HTML tags, so "<b>Bring a friend to North</b>" shows as "Bring a
        // friend to North". No '-south' school exists, so that id matches only the organization
        // entry.
        AppHarness.reset("{'schools': {'-north': {'name': 'North Dojo', 'organization_id': '" + ORG + "'}},"
                + "'devices': {'" + ORG + "': {'" + AppHarness.token() + "': {'badges': {'studentHandbook': {'byOrganization': 0, 'bySchool': 0}}}}},"
                + "'friend_settings': {'-org': {'organization_id': '" + ORG + "', 'student_intro': '<b>Train with a friend</b>', 'body': 'Come along'},"
                + " '-n': {'school_id': '-north', 'student_intro': '<b>Bring a friend to North</b>', 'body': 'A <i>free</i> week'}}}");
    }

    private static MainActivity invite(String school) {
        // The school is saved before the activity is built, so it is already in preferences when
        // MainActivity starts.
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).save(PrefManager.KEY_SCHOOL, school);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets pending callbacks run so the menu exists before the taps look up their views by
        // text.
        AppHarness.idle();
        AppHarness.tap(main, "Student Resources");
        AppHarness.tap(main, "Invite a Friend");
        return main;
    }

    /**
     * Fills every form field; only the sender and the email vary, because the validation tests
     * drive those two.
     */
    private static void fill(MainActivity main, String sender, String email) {
        ((EditText) main.findViewById(R.id.etSenderName)).setText(sender);
        ((EditText) main.findViewById(R.id.etRecipientFname)).setText("Sam");
        ((EditText) main.findViewById(R.id.etRecipientLname)).setText("Lee");
        ((EditText) main.findViewById(R.id.etRecipientEmail)).setText(email);
        ((EditText) main.findViewById(R.id.etNotes)).setText("Tuesdays at 6");
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void anInvitationWithTheFormsFieldsReachesTheOutbox() throws Exception {
        MainActivity main = invite("-north");
        assertEquals("Bring a friend to North", text(main, R.id.tvIntro));
        assertEquals("A free week", text(main, R.id.tvPreview));
        int before = BackendServer.outbox().size();
        fill(main, "Mia Chen", "sam@mail.example");
        AppHarness.tap(main, "Send");

        // The send completes in the background, so the test polls until the latest dialog holds
        // the success text instead of asserting at once.
        AppHarness.await(() -> AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Invitation Successfully Sent") != null);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertNotNull(AppHarness.find(sent.getWindow().getDecorView(), "Invitation Successfully Sent"));
        List<Map<String, String>> outbox = BackendServer.outbox();
        assertEquals(before + 1, outbox.size());
        // The new mail sits at index before, which is the entry this send appended.
        Map<String, String> mail = outbox.get(before);
        assertEquals(ORG, mail.get("organization_id"));
        assertEquals("-north", mail.get("school_id"));
        assertEquals("Mia Chen", mail.get("student_name"));
        assertEquals("Sam", mail.get("first_name"));
        assertEquals("Lee", mail.get("last_name"));
        assertEquals("sam@mail.example", mail.get("email"));
        assertEquals("Tuesdays at 6", mail.get("note"));

        // Pressing OK closes the dialog; finding "Birthday Party" on the activity shows that the
        // invite form has been left.
        sent.findViewById(R.id.btn_ok).performClick();
        AppHarness.idle();
        assertNotNull(AppHarness.find(main.getWindow().getDecorView(), "Birthday Party"));
    }

    @Test
    public void aSchoolWithoutTextsShowsTheOrganizationsAndAnIncompleteFormIsNotSent() throws Exception {
        MainActivity main = invite("-south");
        assertEquals("Train with a friend", text(main, R.id.tvIntro));
        int before = BackendServer.outbox().size();

        // With an empty sender the name error is expected and nothing is sent.
        fill(main, "", "sam@mail.example");
        AppHarness.tap(main, "Send");
        assertEquals("Your Name cannot be empty", ((EditText) main.findViewById(R.id.etSenderName)).getError().toString());

        // With the name filled in, the recipient address "sam@mail" is expected to fail the email
        // check.
        fill(main, "Mia Chen", "sam@mail");
        AppHarness.tap(main, "Send");
        assertEquals("Invalid email address", ((EditText) main.findViewById(R.id.etRecipientEmail)).getError().toString());
        // Waits briefly so that a send started in the background would have reached the outbox
        // before the count is compared.
        Thread.sleep(300);
        assertEquals(before, BackendServer.outbox().size());
    }

    @Test
    public void aLeftScreenNoLongerFollowsTheInvitationTexts() throws Exception {
        MainActivity main = invite("-south");
        // Keeps a handle on the intro view so its text can still be read after the screen is left.
        TextView intro = main.findViewById(R.id.tvIntro);
        AppHarness.tap(main, "Back");
        DatabaseReference settings = FirebaseDatabase.getInstance().getReference().child("friend_settings");
        // Changes the organization intro and adds a '-south' school entry. Either change would
        // alter the intro if the screen still listened after Back, so the text must keep its old
        // value.
        settings.child("-org/student_intro").setValue("Changed");
        settings.child("-s").setValue(Map.of("school_id", "-south", "student_intro", "South", "body", "Come"));
        AppHarness.idle();
        assertEquals("Train with a friend", intro.getText().toString());
    }
}
