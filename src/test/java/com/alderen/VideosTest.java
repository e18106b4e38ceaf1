/*
 * Robolectric tests of the requirement videos list in MainActivity: sections, the videos under
 * them, playback, and keeping a video offline on external storage. The database holds four
 * sections, three in ORG (one with no videos) and one in another organisation, plus five videos
 * built by video(title, …). Each video's database key is its title. The tests expand sections by
 * tapping their titles, read the laid-out rows with rows(), and find a video's Keep Offline
 * checkbox with keepOffline(). Kept files live in dojo_offline_videos under external storage, and
 * a file there is what marks a video as kept.
 */
package com.alderen;

import static com.alderen.AppHarness.ORG;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.alderen.firebase.FbInstanceIdService;
import com.alderen.fragment.NewVideoFragment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A tall screen, so every row of the list is laid out. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * The base of every file_url. A video's file name is derived from its title.
     */
    private static final String URL = "http://127.0.0.1:8642/files/";

    /**
     * Builds one JSON entry keyed by its title. school_id is written only when a school is given.
     * The file name is the title in lower case with spaces turned into hyphens, so "Front Kick"
     * gives URL + "front-kick.mp4".
     */
    private static String video(String title, int order, String section, String school) {
        return "'" + title + "': {'title': '" + title + "', 'description': 'd', 'order': " + order
                + ", 'section': '" + section + "', 'organization_id': '" + ORG + "'"
                + (school == null ? "" : ", 'school_id': '" + school + "'")
                + ", 'file_url': '" + URL + title.toLowerCase().replace(' ', '-') + ".mp4"
                + "', 'image_url': '', 'created_at': '2019-01-10'}";
    }

    @Before
    public void setUp() throws Exception {
        // Section order puts White Belt (1) before Yellow Belt (2). Black Belt has no videos, and
        // Other Belt belongs to another organisation. In the seeded data Yellow Belt's videos are
        // one for -north and one for -south.
        AppHarness.reset("{'sections': {"
                + "'-yellow': {'section': 'Yellow Belt', 'order': 2, 'organization_id': '" + ORG + "'},"
                + "'-white': {'section': 'White Belt', 'order': 1, 'organization_id': '" + ORG + "'},"
                + "'-empty': {'section': 'Black Belt', 'order': 3, 'organization_id': '" + ORG + "'},"
                + "'-other': {'section': 'Other Belt', 'order': 0, 'organization_id': '-another'}},"
                + "'files': {'video': {"
                + video("Front Kick", 2, "-white", null) + ","
                + video("Bow In", 1, "-white", null) + ","
                + video("North Kata", 3, "-yellow", "-north") + ","
                + video("South Kata", 4, "-yellow", "-south") + ","
                + video("Other Kick", 5, "-other", null).replace("'" + ORG, "'-another") + "}}}");
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).save(PrefManager.KEY_SCHOOL, "-north");
        // The flag is static and so outlives a single test. It is cleared so that every test
        // starts without storage permission.
        NewVideoFragment.IS_STORAGE_PERMISSION_GRANTED = false;
    }

    /** The registered install's main menu, on the Videos tile. */
    private static MainActivity videos() {
        // Refreshes the install's token before MainActivity starts, then idles the activity so the
        // database has loaded before the tile is tapped.
        Robolectric.buildService(FbInstanceIdService.class).create().get().onTokenRefresh();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        AppHarness.tap(main, "Requirement Videos");
        return main;
    }

    /** The videos with both sections expanded. */
    private static MainActivity openVideos() {
        MainActivity main = videos();
        AppHarness.tap(main, "White Belt");
        AppHarness.tap(main, "Yellow Belt");
        return main;
    }

    /**
     * Only children the RecyclerView has laid out are read, which is why the class asks for a tall
     * screen. A section row is recognised by its section title view, and any other row by its
     * video title.
     */
    private static List<String> rows(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_videos);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_section_title);
            rows.add((title != null ? title : (TextView) list.getChildAt(i).findViewById(R.id.tv_video_title))
                    .getText().toString());
        }
        return rows;
    }

    private static CheckBox keepOffline(MainActivity main, String title) {
        // title -> its column -> ll_video_holder -> the row
        View row = (View) AppHarness.find(main.findViewById(R.id.rv_videos), title).getParent().getParent().getParent();
        return (CheckBox) row.findViewById(R.id.cb_download);
    }

    private static DatabaseReference video(String title) {
        return FirebaseDatabase.getInstance().getReference().child("files/video/" + title);
    }

    private static File kept(String name) {
        // The folder the app keeps offline copies in. A file placed here by a test counts as an
        // existing copy.
        return new File(new File(Environment.getExternalStorageDirectory(), "dojo_offline_videos"), name);
    }

    @Test
    public void sectionsListTheirVideosInOrderAndSchoolVideosOnlyForThatSchool() {
        MainActivity main = videos();
        // Sections start collapsed. Black Belt has no videos and Other Belt is in another
        // organisation, so neither is listed.
        assertEquals(List.of("White Belt", "Yellow Belt"), rows(main));

        AppHarness.tap(main, "White Belt");
        AppHarness.tap(main, "Yellow Belt");

        // Videos follow their order field, so Bow In (1) comes before Front Kick (2). Of Yellow
        // Belt only North Kata is listed, because the saved school is -north.
        assertEquals(List.of("White Belt", "Bow In", "Front Kick", "Yellow Belt", "North Kata"), rows(main));
        // The expanded state is saved as a preference keyed by the section's title.
        assertTrue(PrefManager.getInstance(main).getBoolean("White Belt"));
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_videos).getVisibility());
    }

    @Test
    public void noSectionsShowsTheEmptyView() throws Exception {
        // Without any sections the video alone is not shown, and the empty view appears instead.
        AppHarness.reset("{'files': {'video': {" + video("Bow In", 1, "-white", null) + "}}}");
        MainActivity main = videos();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_videos).getVisibility());
    }

    @Test
    public void tapPlaysTheUrlOrTheKeptFile() throws Exception {
        // A one-byte file is enough for Bow In to count as kept.
        kept("bow-in.mp4").getParentFile().mkdirs();
        Files.write(kept("bow-in.mp4").toPath(), new byte[] {1});
        MainActivity main = openVideos();

        AppHarness.tap(main, "Front Kick");
        // peek leaves the intent queued for AppHarness.next, which starts the player from it.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(URL + "front-kick.mp4", intent.getStringExtra("com.alderen.MEDIA_VIDEO"));
        // The default passed is true, so a false result means the extra was sent as false.
        assertFalse(intent.getBooleanExtra("com.alderen.DOWNLOAD_OFFLINE", true));
        ViewVideoActivity player = AppHarness.next(main, ViewVideoActivity.class);
        VideoView view = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(URL + "front-kick.mp4", shadowOf(view).getVideoPath());
        player.onBackPressed();
        assertTrue(player.isFinishing());

        // The next started intent is read with get, which consumes it, since this one is only
        // checked and never run.
        assertTrue(keepOffline(main, "Bow In").isChecked());
        AppHarness.tap(main, "Bow In");
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(kept("bow-in.mp4").getAbsolutePath(), intent.getStringExtra("com.alderen.MEDIA_VIDEO"));
        assertTrue(intent.getBooleanExtra("com.alderen.DOWNLOAD_OFFLINE", false));
    }

    @Test
    public void keepOfflineAsksPermissionThenDownloadsAndDeleteRemovesTheFile() throws Exception {
        MainActivity main = openVideos();
        // Without storage permission the click must ask for it and download nothing.
        keepOffline(main, "Front Kick").performClick();
        AppHarness.idle();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The support library's FragmentActivity puts the requesting fragment's index in the high
        // 16 bits of the code, so the mask recovers the code that was asked for.
        assertEquals(MainActivity.STORAGE_PERMISSION, request.requestCode & 0xffff);
        assertFalse(kept("front-kick.mp4").exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted first and the result then delivered by hand, with the
        // request's own code and permissions, as the system would do.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The download finishes off the test thread, so the test waits for the confirmation toast.
        AppHarness.await(() -> "Front Kick is now available offline".equals(ShadowToast.getTextOfLatestToast()));

        // The kept copy must match the file the harness serves from stubs/data/files.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/front-kick.mp4").toPath()),
                Files.readAllBytes(kept("front-kick.mp4").toPath()));
        assertTrue(keepOffline(main, "Front Kick").isChecked());
        AppHarness.tap(main, "Front Kick");
        assertEquals(kept("front-kick.mp4").getAbsolutePath(),
                shadowOf(main).getNextStartedActivity().getStringExtra("com.alderen.MEDIA_VIDEO"));

        // Clicking a checked box asks for confirmation, and only the positive button deletes the
        // file and clears the box.
        keepOffline(main, "Front Kick").performClick();
        AppHarness.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();

        assertFalse(kept("front-kick.mp4").exists());
        assertFalse(keepOffline(main, "Front Kick").isChecked());
    }

    @Test
    public void keepOfflineWithoutNetworkReportsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = openVideos();
        // With no active network, the click must show the no-internet dialog instead of
        // downloading.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);

        keepOffline(main, "Bow In").performClick();
        AppHarness.idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message_content);
        assertEquals(main.getString(R.string.no_internet_msg), message.getText().toString());
        assertFalse(keepOffline(main, "Bow In").isChecked());
        assertFalse(kept("bow-in.mp4").exists());
    }

    @Test
    public void videoChangesRebuildTheSectionsAndForgetADeletedKeptFile() throws Exception {
        kept("bow-in.mp4").getParentFile().mkdirs();
        Files.write(kept("bow-in.mp4").toPath(), new byte[] {1});
        MainActivity main = openVideos();
        // This deletes the kept copy through the dialog before the list changes. After the rebuild
        // the row must still show the copy as gone.
        keepOffline(main, "Bow In").performClick();
        AppHarness.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();

        // Moving Front Kick into the empty section and deleting North Kata rebuild the list. Black
        // Belt now has a video and appears collapsed. Yellow Belt has nothing left for -north and
        // disappears. White Belt stays expanded, keeping only Bow In.
        video("Front Kick").child("section").setValue("-empty");
        video("North Kata").setValue(null);
        AppHarness.idle();

        assertEquals(List.of("White Belt", "Bow In", "Black Belt"), rows(main));
        assertFalse(keepOffline(main, "Bow In").isChecked());
    }

    @Test
    public void keepOfflineGrantedAfterTheListChangedStillDownloads() throws Exception {
        MainActivity main = openVideos();
        keepOffline(main, "Front Kick").performClick();
        AppHarness.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();

        // A change to an unrelated video rebuilds the list between the permission request and its
        // answer.
        video("Bow In").child("description").setValue("Bow to the flag");
        AppHarness.idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Both the file and the checked box must appear, even though the rows were rebuilt in the
        // meantime.
        AppHarness.await(() -> kept("front-kick.mp4").exists() && keepOffline(main, "Front Kick").isChecked());

        assertTrue(keepOffline(main, "Front Kick").isChecked());
        assertTrue(kept("front-kick.mp4").exists());
    }
}
