/*
 * Robolectric tests of the class schedule screen, which downloads the schedule PDF named in the
 * database and keeps a local copy of it. Each test gets its own HTTP server on a free loopback
 * port. The server counts every request for the PDF and answers the first `failures` of them with
 * a 500. The database holds one schedule entry for the school -north, and its file_url points at
 * that server. The tests open the screen with openSchedule, then read the download count and the
 * preferences for the copy's path, updated_at and school, to check when the app downloads again
 * and when it reuses the copy.
 */
package com.alderen;

import static com.alderen.AppHarness.ORG;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.alderen.firebase.FbInstanceIdService;
import com.alderen.helper.PrefManager;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Seeded as the entry's updated_at. A successful download must leave this value in the
     * preferences, and one test stores it beforehand so the kept copy looks current.
     */
    private static final String UPDATED = "2019-03-01 09:00:00";

    /**
     * Counts every request the server receives, failed ones included. It is atomic because the
     * handler runs on the server's thread while the assertions read it on the test thread.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    /**
     * Written by the test thread and read by the server thread, hence volatile. Requests numbered
     * up to this count fail, so with 1 the first request gets a 500 and the second gets the PDF.
     */
    private volatile int failures;
    private byte[] pdf;
    private HttpServer server;
    private PrefManager prefs;

    /** A file server counting the schedule's downloads, and the North school's schedule naming it. */
    @Before
    public void setUp() throws Exception {
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        pdf = Files.readAllBytes(Paths.get("stubs/data/files/class_schedule.pdf"));
        // Port 0 lets the OS pick a free port, which keeps parallel runs from clashing.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/schedule.pdf", exchange -> {
            // The counter is incremented before the comparison, so request n fails exactly when n
            // <= failures.
            if (downloads.incrementAndGet() <= failures) {
                // A length of -1 sends the 500 with no body at all.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            // The declared length equals the PDF's size, so the client reads the whole file and
            // then the stream ends.
            exchange.sendResponseHeaders(200, pdf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pdf);
            }
        });
        server.start();
        // The URL is built after the server is bound, so it names the port the OS actually chose.
        AppHarness.reset("{'files': {'class_schedule': {'-s1': {'title': 'North Schedule', 'description': 'Effective March',"
                + " 'school_id': '-north', 'organization_id': '" + ORG + "', 'file_name': 'schedule.pdf', 'updated_at': '" + UPDATED + "',"
                + " 'file_url': 'http://127.0.0.1:" + server.getAddress().getPort() + "/schedule.pdf'}}}}");
        prefs = PrefManager.getInstance(RuntimeEnvironment.getApplication());
        // The schedule entry is for -north, so the saved school must match for the screen to list
        // it.
        prefs.save(PrefManager.KEY_SCHOOL, "-north");
        // Both storage permissions are granted before any activity starts, so no test meets a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // A zero delay closes the server at once. The next test binds a new one on a new port.
        server.stop(0);
    }

    /**
     * With null, this first refreshes the install's token, then builds MainActivity and idles it.
     * It always taps the Class Schedule tile and waits until the "North Schedule" title is on
     * screen. Passing the same activity back reopens the tile without a new launch, as the
     * Back-then-reopen steps do.
     */
    private MainActivity openSchedule(MainActivity main) throws Exception {
        if (main == null) {
            Robolectric.buildService(FbInstanceIdService.class).create().get().onTokenRefresh();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppHarness.idle();
        }
        AppHarness.tap(main, "Class Schedule");
        // A final copy is needed because the lambda cannot capture `main`, which is reassigned
        // above.
        final MainActivity shown = main;
        AppHarness.await(() -> AppHarness.find(shown.getWindow().getDecorView(), "North Schedule") != null);
        return main;
    }

    @Test
    public void downloadsTheScheduleOnceThenReusesItWhileUnchangedAndOpensIt() throws Exception {
        MainActivity main = openSchedule(null);
        assertEquals(1, downloads.get());
        assertNotNull(AppHarness.find(main.getWindow().getDecorView(), "Effective March"));
        // The preference holds the path of the kept copy. The next line checks that it is
        // byte-for-byte the served PDF.
        String cached = prefs.getString(PrefManager.KEY_CLASS_SCHEDULE_FILE);
        assertArrayEquals(pdf, Files.readAllBytes(new File(cached).toPath()));
        assertEquals(UPDATED, prefs.getString(PrefManager.KEY_CLASS_SCHEDULE_UPDATE_AT_DATE));

        AppHarness.tap(main, "Back");
        // The second visit finds updated_at unchanged, so the count must stay at 1.
        openSchedule(main);
        assertEquals(1, downloads.get());

        AppHarness.tap(main, "North Schedule");
        PDFActivity viewer = AppHarness.next(main, PDFActivity.class);
        // The viewer is given the kept file's path rather than the server URL.
        assertEquals(cached, viewer.getIntent().getStringExtra(PDFActivity.KEY_DOCUMENT_URL));
        // The test PDF has two pages, and the viewer's count label reads them from the kept file.
        assertEquals("2 PAGE(S)", ((TextView) viewer.findViewById(R.id.tv_page_count)).getText().toString());
    }

    @Test
    public void aCopyKeptForAnotherSchoolIsDownloadedAgain() throws Exception {
        // These two saves make the preferences look as if a current copy exists, but one kept for
        // -south. The app must still download it for -north and record the new school.
        prefs.save(PrefManager.KEY_CLASS_SCHEDULE_UPDATE_AT_DATE, UPDATED);
        prefs.save(PrefManager.KEY_CLASS_SCHEDULE_SCHOOL_ID, "-south");

        openSchedule(null);

        assertEquals(1, downloads.get());
        assertEquals("-north", prefs.getString(PrefManager.KEY_CLASS_SCHEDULE_SCHOOL_ID));
    }

    @Test
    public void aFailedDownloadIsNotKeptAndTheNextVisitDownloadsAgain() throws Exception {
        // Only the first request fails. The preferences must then hold no update date, so the next
        // visit sees no valid copy and downloads again (count 2).
        failures = 1;
        MainActivity main = openSchedule(null);
        assertEquals(1, downloads.get());
        assertFalse(prefs.contains(PrefManager.KEY_CLASS_SCHEDULE_UPDATE_AT_DATE));

        AppHarness.tap(main, "Back");
        openSchedule(main);
        assertEquals(2, downloads.get());
        assertArrayEquals(pdf, Files.readAllBytes(new File(prefs.getString(PrefManager.KEY_CLASS_SCHEDULE_FILE)).toPath()));
    }

    @Test
    public void aScheduleChangedAfterLeavingIsNotDownloaded() throws Exception {
        MainActivity main = openSchedule(null);
        AppHarness.tap(main, "Back");

        // updated_at changes only after the screen has been left.
        FirebaseDatabase.getInstance().getReference().child("files/class_schedule/-s1/updated_at").setValue("2019-04-01 09:00:00");
        // This wait gives a late download time to happen. The count asserted next must still be 1.
        AppHarness.await(() -> downloads.get() > 1);

        assertEquals(1, downloads.get());
    }
}
