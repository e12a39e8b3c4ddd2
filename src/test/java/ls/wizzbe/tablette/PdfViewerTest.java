/*
 * Checks the PDF viewer that ExerciceActivity shows for a "pdf" exercise, using a two-page
 * document built in memory with PDFBox. Each test opens the activity through
 * ExerciceViewerTest.open with that document, or with bytes that are not a PDF. It then drives the
 * MuPDFReaderView with touch events, the search button and the editor's search action. Page index,
 * search result or the latest alert dialog are read back, and drawing and search outcomes are
 * polled with BoxTest.waitFor before any assertion.
 */
package ls.wizzbe.tablette;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.MuPDFReaderView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import ls.wizzbe.tablette.gui.activity.ExerciceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PDF viewer (MuPDFActivity over the PDFBox-backed core) opened through ExerciceActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewerTest {

    /** Two A5 pages, one line of text each. */
    private static byte[] twoPagePdf() throws Exception {
        // Both the document and the stream are closed on leaving the block; the bytes are taken
        // with toByteArray before that.
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // One A5 page per string, so the PDF has exactly two pages. Only the second holds
            // "raison", which the search test looks for, and neither holds "tortue".
            for (String line : new String[] {"Le loup et l'agneau", "La raison du plus fort"}) {
                PDPage page = new PDPage(PDRectangle.A5);
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    // Bold 28-point text gives the first test dark pixels to find when it samples
                    // the drawn view.
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 28);
                    // PDF coordinates grow upward from the bottom-left corner, and an A5 page is
                    // about 595 points high, so y 500 places the line near the top of the page.
                    content.newLineAtOffset(30, 500);
                    content.showText(line);
                    content.endText();
                }
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    /**
     * Simulates one horizontal gesture on a single row at y 300: down, a move to the midpoint 50
     * ms later, then up 100 ms after the start. From 400 to 100 passes through x 250 and swipes
     * left.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /**
     * The swipes check both page turns and the stop at the last page.
     */
    @Test
    public void showsTwoPagesAndTurnsThemWithSwipes() throws Exception {
        ExerciceActivity activity = ExerciceViewerTest.open("pdf", "", twoPagePdf());
        assertTrue(activity.getFragmentExercice() instanceof MuPDFActivity);
        MuPDFReaderView reader = activity.findViewById(R.id.exercice_pdf_reader);
        assertEquals(2, reader.getAdapter().getCount());
        assertEquals(0, reader.getDisplayedViewIndex());

        // The first page is rendered: its text darkens some of the view.
        BoxTest.waitFor("the first page drawn", () -> {
            // The bitmap is filled white first, so any pixel whose red channel is below 100 comes
            // from what the reader drew.
            Bitmap screen = Bitmap.createBitmap(reader.getWidth(), reader.getHeight(), Bitmap.Config.ARGB_8888);
            screen.eraseColor(Color.WHITE);
            reader.draw(new Canvas(screen));
            // Only every second pixel of every second row is tested, a quarter of the bitmap, and
            // the lambda returns on the first dark one.
            for (int y = 0; y < screen.getHeight(); y += 2) {
                for (int x = 0; x < screen.getWidth(); x += 2) {
                    if (Color.red(screen.getPixel(x, y)) < 100) {
                        return true;
                    }
                }
            }
            return false;
        });

        // A left swipe moves from page 0 to page 1.
        swipe(reader, 400, 100);
        assertEquals(1, reader.getDisplayedViewIndex());
        // A second left swipe on the last page keeps index 1, since there is no third page.
        swipe(reader, 400, 100);
        assertEquals(1, reader.getDisplayedViewIndex());
        // A right swipe goes back to the first page.
        swipe(reader, 100, 400);
        assertEquals(0, reader.getDisplayedViewIndex());
    }

    @Test
    public void searchGoesToHitOnSecondPageThenCloses() throws Exception {
        ExerciceActivity activity = ExerciceViewerTest.open("pdf", "", twoPagePdf());
        MuPDFActivity viewer = (MuPDFActivity) activity.getFragmentExercice();
        MuPDFReaderView reader = activity.findViewById(R.id.exercice_pdf_reader);

        activity.findViewById(R.id.exercice_pdf_search_button).performClick();
        assertTrue(viewer.ismSearchModeOn());
        EditText searchText = activity.findViewById(R.id.exercice_pdf_search_text);
        searchText.setText("RAISON");
        // The editor's search action is what starts the search; setting the text alone does not.
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        BoxTest.waitFor("the search result", () -> reader.getSearchResult() != null);
        // pageNumber counts from 0, so 1 is the second page, the same index the reader now
        // displays. "RAISON" only matches the page's lower-case "raison" if case is ignored.
        assertEquals(1, reader.getSearchResult().pageNumber);
        assertEquals(1, reader.getSearchResult().searchBoxes.length);
        assertEquals(1, reader.getDisplayedViewIndex());

        // Cancelling both leaves search mode and clears the stored result.
        activity.findViewById(R.id.exercice_pdf_search_cancel).performClick();
        assertFalse(viewer.ismSearchModeOn());
        assertNull(reader.getSearchResult());
    }

    @Test
    public void searchWithoutHitSaysSo() throws Exception {
        ExerciceActivity activity = ExerciceViewerTest.open("pdf", "", twoPagePdf());
        MuPDFReaderView reader = activity.findViewById(R.id.exercice_pdf_reader);
        activity.findViewById(R.id.exercice_pdf_search_button).performClick();
        EditText searchText = activity.findViewById(R.id.exercice_pdf_search_text);
        searchText.setText("tortue");
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // A ProgressDialog is itself an AlertDialog and may be the latest one while searching, so
        // it is skipped until the not-found alert replaces it.
        BoxTest.waitFor("the not-found alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.exercice_pdf_text_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(reader.getSearchResult());
        // Without a hit the reader stays on the first page.
        assertEquals(0, reader.getDisplayedViewIndex());
    }

    @Test
    public void fileThatIsNotPdfShowsErrorDialog() throws Exception {
        // Plain text bytes, so loading the document fails.
        ExerciceActivity activity = ExerciceViewerTest.open("pdf", "", "Le loup et l'agneau".getBytes(StandardCharsets.UTF_8));
        // Read without waiting: the error dialog is already showing when open returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.log_title), shadowOf(dialog).getTitle().toString());
        // Only the end of the message is compared, because it starts with other text.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(activity.getString(R.string.log_read_write)));
        // After the failed load, search is hidden and the reader has no adapter.
        assertEquals(View.GONE, activity.findViewById(R.id.exercice_pdf_search_button).getVisibility());
        assertNull(((MuPDFReaderView) activity.findViewById(R.id.exercice_pdf_reader)).getAdapter());
    }
}
