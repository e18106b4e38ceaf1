/*
 * Opens PDFActivity with an intent carrying a document URL, a title and a page marker, once for a
 * local file and once for a URL served by the local test backend. It checks the toolbar title and
 * the page count text. A remote document given a FILE_KEY is expected to be stored once, recorded
 * under that key through the app's database access, and reused by the next open.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.reset("{}");
    }

    private static PDFActivity open(String url, String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class)
                .putExtra(PDFActivity.KEY_DOCUMENT_URL, url)
                .putExtra(PDFActivity.KEY_DOCUMENT_TITLE, "Class Schedule")
                .putExtra(PDFActivity.KEY_PAGE, PDFActivity.SCHOOL_MATERIALS);
        // FILE_KEY is added only when a key is given; the local-file test opens without one.
        if (key != null) {
            intent.putExtra(PDFActivity.FILE_KEY, key);
        }
        return Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
    }

    private static String pages(PDFActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.tv_page_count)).getText().toString();
    }

    @Test
    public void opensALocalFileWithItsTitleAndBackClosesIt() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "schedule.pdf");
        // Copies the sample PDF into the app cache so the viewer receives a plain file path.
        Files.copy(Paths.get("stubs/data/files/class_schedule.pdf"), file.toPath());

        PDFActivity viewer = open(file.getPath(), null);

        assertEquals("Class Schedule", ((TextView) viewer.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals("2 PAGE(S)", pages(viewer));
        AppHarness.tap(viewer, "< Back");
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void downloadsARemoteDocumentOnceAndKeepsItByItsKey() throws Exception {
        String url = "http://127.0.0.1:8642/files/class_schedule.pdf";
        PDFActivity first = open(url, "schedule-key");
        // The download is asynchronous, so the test waits until any page count appears.
        AppHarness.await(() -> !pages(first).isEmpty());
        assertEquals("2 PAGE(S)", pages(first));
        // The key maps to the stored file's path, which must exist on disk.
        String kept = AppController.getInstance().getDbAccess().getLocalPDFFILE("schedule-key").get("schedule-key");
        assertTrue(new File(kept).isFile());

        // The second open of the same key shows the page count with no wait, and only one file
        // starting with "document" exists, so nothing was downloaded again.
        PDFActivity second = open(url, "schedule-key");

        assertEquals("2 PAGE(S)", pages(second));
        assertEquals(1, first.getFilesDir().listFiles((dir, name) -> name.startsWith("document")).length);
    }
}
