/*
 * Builds a minimal two-chapter EPUB in memory and opens it as an "epub" document through
 * ExerciceViewerTest.open. It then reads through Robolectric's WebView shadow what BookView last
 * loaded. The first test covers the first chapter shown on open, turning pages with horizontal
 * swipes, the stop at the last chapter and going back. The second test checks that bytes which are
 * not a zip produce the error dialog and load no page. No box is involved.
 */
package ls.wizzbe.tablette;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.utils.epubReader.BookView;
import ls.wizzbe.tablette.utils.epubReader.EpubFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The EPUB reader (EpubFragment, BookView) opened through ExerciceActivity. */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {

    /** A book of two chapters: mimetype first and stored, the container, the package document, the chapters. */
    private static byte[] twoChapterEpub() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            // A STORED entry needs its size and CRC-32 set before putNextEntry, or ZipOutputStream
            // rejects it; mimetype is written first and uncompressed, as EPUB requires.
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            // The container points to OEBPS/content.opf, and the package's spine lists c1 then c2,
            // which sets the reading order chap1 then chap2.
            String[][] files = {
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                        + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                        + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Fables</dc:title><dc:identifier id=\"id\">fables-1</dc:identifier></metadata>"
                        + "<manifest><item id=\"c1\" href=\"chap1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"chap2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                        + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
                {"OEBPS/chap1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Le loup et l'agneau</p></body></html>"},
                {"OEBPS/chap2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>La raison du plus fort</p></body></html>"},
            };
            // These entries use the default DEFLATED method, so they need no size or CRC set
            // beforehand.
            for (String[] file : files) {
                zip.putNextEntry(new ZipEntry(file[0]));
                zip.write(file[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // Read only after the try block closes the zip, which writes the central directory;
        // without that the bytes would not open as a zip.
        return out.toByteArray();
    }

    /**
     * A bare down and up at the same height, 100 ms apart, with no move events between them; fromX
     * greater than toX swipes leftwards.
     */
    private static void swipe(BookView view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void readsFirstChapterThenTurnsWithSwipes() throws Exception {
        // An empty urlDoc is enough because the book is read from the written file.
        ExerciceActivity activity = ExerciceViewerTest.open("epub", "", twoChapterEpub());
        // The reader is the EpubFragment singleton, installed as the activity's exercise fragment.
        assertSame(EpubFragment.getInstance(), activity.getFragmentExercice());
        BookView book = activity.findViewById(R.id.exercice_epub_book);
        // The last loadDataWithBaseURL call: its base URL names the chapter file and its data
        // holds the chapter's text.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(book).getLastLoadDataWithBaseURL();
        assertTrue(page.baseUrl, page.baseUrl.endsWith("chap1.xhtml"));
        assertTrue(page.data.contains("Le loup et l'agneau"));

        // Right to left (400 to 100) turns to the next chapter.
        swipe(book, 400, 100);
        page = shadowOf(book).getLastLoadDataWithBaseURL();
        assertTrue(page.baseUrl, page.baseUrl.endsWith("chap2.xhtml"));
        assertTrue(page.data.contains("La raison du plus fort"));

        // Past the last chapter nothing changes; a swipe the other way goes back.
        swipe(book, 400, 100);
        // assertSame shows no new load was recorded at all: the same call is still the last one.
        assertSame(page, shadowOf(book).getLastLoadDataWithBaseURL());
        // Left to right goes back to the previous chapter.
        swipe(book, 100, 400);
        assertTrue(shadowOf(book).getLastLoadDataWithBaseURL().baseUrl.endsWith("chap1.xhtml"));
    }

    @Test
    public void brokenFileShowsErrorDialog() throws Exception {
        // Plain text instead of a zip, so the book cannot be opened.
        ExerciceActivity activity = ExerciceViewerTest.open("epub", "", "Le loup et l'agneau".getBytes(StandardCharsets.UTF_8));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.log_title), shadowOf(dialog).getTitle().toString());
        // Only the end of the message is fixed by the string resource; what comes before it is not
        // checked.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(activity.getString(R.string.log_read_write)));
        // No chapter was ever loaded into the view.
        assertNull(shadowOf((BookView) activity.findViewById(R.id.exercice_epub_book)).getLastLoadDataWithBaseURL());
    }
}
