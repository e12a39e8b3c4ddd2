/*
 * Runs drawing (PA) and office (F2) exercises end to end against the box from BoxTest, using
 * ProductionTest's static helpers to log in, build an exercise, open it, confirm dialogs, send and
 * read the params the box received. NATIVE graphics mode gives Bitmaps real pixels, so the colours
 * and sizes of saved drawings can be checked. For drawings, leaving the activity is what saves and
 * sends. For office documents, the copy in the production folder is opened through an ACTION_VIEW
 * intent and sent only when its bytes differ from the teacher's document.
 */
package ls.wizzbe.tablette;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ProductionVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.gui.activity.ExerciceOutActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Productions drawn on the exercise's image (PA) and office documents worked on in another app
 * (ExerciceOutActivity), on an exercise opened as ProductionTest opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintAndOfficeTest extends BoxTest {

    /** PA: a stroke drawn on the image, saved on leaving as draw.png (at the image's size) and drawContinu.png, and sent. */
    @Test
    public void strokeOnImageSavedAndSentOnLeaving() throws Exception {
        ProductionTest.login(this);
        // A 200 by 150 light-gray image is used, so that the saved drawing's size and untouched
        // pixels can be compared with it.
        Bitmap image = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.LTGRAY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value of 100.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        ExerciceVO exercice = ProductionTest.exercice("PA", null, "png", png.toByteArray());
        ActivityController<ExerciceActivity> controller = ProductionTest.open(exercice);
        ExerciceActivity activity = controller.get();
        // This ProductionVO serves only to find the draw files that the activity writes.
        ProductionVO production = new ProductionVO(activity, exercice);
        View progress = activity.findViewById(R.id.exercice_draw_progressbar);
        // A hidden progress bar marks the end of the image load; touches sent before it could find
        // no canvas.
        waitFor("the image under the drawing", () -> progress.getVisibility() == View.GONE);

        View drawing = activity.findViewById(R.id.exercice_draw_view);
        // The stroke goes down at (20,20), moves through (60,40) to (100,60) and lifts there, with
        // times 0, 10, 20 and 30 that only increase.
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 60, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 60, 0));
        // Pausing, stopping and destroying the activity is how the pupil leaves it, which saves
        // draw.png and drawContinu.png and starts the send.
        controller.pause().stop().destroy();

        File sent = new File(box.getKeptDir(), "productions/1/draw.png");
        waitFor("the drawing at the box", () -> new File(sent.getParentFile(), "params.json").exists());
        // prodType "0" marks a drawing; the office test below expects "1".
        assertEquals("0", ProductionTest.received(1).get("prodType").getAsString());
        Bitmap draw = BitmapFactory.decodeFile(production.getDrawFile().getPath());
        // The drawing keeps the image's size, 200 by 150, not the size of the view it was drawn
        // in.
        assertEquals(200, draw.getWidth());
        assertEquals(150, draw.getHeight());
        // The centre pixel (100,75) is still light gray, which shows that the image lies under the
        // stroke.
        assertEquals(Color.LTGRAY, draw.getPixel(100, 75));
        // All 30000 pixels (200 times 150) are scanned for exact Color.BLUE, because the stroke's
        // pixels are not known.
        int[] pixels = new int[200 * 150];
        draw.getPixels(pixels, 0, 200, 0, 0, 200, 150);
        boolean blue = false;
        for (int pixel : pixels) {
            blue |= pixel == Color.BLUE;
        }
        assertTrue(blue);
        assertTrue(production.getDrawContinu().exists());
        // The box received the same bytes as the local draw.png.
        assertArrayEquals(Files.readAllBytes(production.getDrawFile().toPath()), Files.readAllBytes(sent.toPath()));
    }

    /** PA without its image: a missing image file or a document that isn't an image still opens the drawing, at its size. */
    @Test
    public void drawingOpensWithoutItsImage() throws Exception {
        ProductionTest.login(this);
        ExerciceVO missing = ProductionTest.exercice("PA", null, "png", new byte[0]);
        // The image file is deleted after the exercise is made, so the exercise names a document
        // that is missing.
        new File(missing.getDocuments().get(0).getFilePath(context())).delete();
        assertDrawingOpens(ProductionTest.open(missing).get());

        // A .txt document cannot load as an image; the drawing must still open.
        assertDrawingOpens(ProductionTest.open(ProductionTest.exercice("PA", null, "txt", new byte[0])).get());
    }

    /** Leaving a PA exercise before its image loads. */
    @Test
    public void drawingLeftBeforeItsImageLoads() throws Exception {
        ProductionTest.login(this);
        // The activity is left at once, while its image load may still be running.
        ProductionTest.open(ProductionTest.exercice("PA", null, "txt", new byte[0])).pause().stop().destroy();

        // Three seconds of main-looper time let any delayed load work run after destroy; the test
        // passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** F2 office: continue and restart open the copy in the other app; the copy is sent once the pupil changed it. */
    @Test
    public void officeDocumentWorkedOutsideIsSent() throws Exception {
        ProductionTest.login(this);
        byte[] original = "document de l'enseignant".getBytes(StandardCharsets.UTF_8);
        byte[] work = "document de l'enseignant, complété par l'élève".getBytes(StandardCharsets.UTF_8);
        ExerciceOutActivity activity = openOffice(original);
        // 201.docx is the pupil's copy in the production folder, and the first open fills it with
        // the teacher's bytes.
        File copy = new File(Storage.getProductionDirPath(activity, AppData.getSelectedExercice()), "201.docx");
        assertOpenedOutside(activity, copy);
        assertArrayEquals(original, Files.readAllBytes(copy.toPath()));

        Files.write(copy.toPath(), work);
        // "New" on a changed copy must ask for confirmation, then put the original bytes back and
        // open the copy again.
        activity.findViewById(R.id.exercice_out_button_new).performClick();
        ProductionTest.confirm(activity, R.string.exercice_out_new_prod_title);
        assertArrayEquals(original, Files.readAllBytes(copy.toPath()));
        assertOpenedOutside(activity, copy);

        Files.write(copy.toPath(), work);
        // "Continue" keeps the pupil's changes and opens the same copy again.
        activity.findViewById(R.id.exercice_out_button_continu).performClick();
        assertOpenedOutside(activity, copy);
        ProductionTest.send(activity);
        waitFor("the message that the production is sent", () -> ProductionTest.isLatestDialog(activity, R.string.alertView_prod_send_title));
        // The box kept the changed bytes, not the original.
        assertArrayEquals(work, Files.readAllBytes(new File(box.getKeptDir(), "productions/1/201.docx").toPath()));
        JsonObject params = ProductionTest.received(1);
        assertEquals("102", params.get("codeContent").getAsString());
        assertEquals("1", params.get("code_personne").getAsString());
        assertEquals("1", params.get("prodType").getAsString());
    }

    /** F2 office: a rotation sends nothing, and leaving afterwards sends the copy once. */
    @Test
    public void officeDocumentSentOnceOnLeavingAfterRotation() throws Exception {
        ProductionTest.login(this);
        AppData.setSelectedExercice(ProductionTest.exercice("F2", "34", "docx", "document de l'enseignant".getBytes(StandardCharsets.UTF_8)));
        ActivityController<ExerciceOutActivity> controller = Robolectric.buildActivity(ExerciceOutActivity.class, new Intent(context(), ExerciceOutActivity.class)).setup();
        File copy = new File(Storage.getProductionDirPath(controller.get(), AppData.getSelectedExercice()), "201.docx");
        // The copy is made to differ from the original so that it counts as changed and can be
        // sent.
        Files.write(copy.toPath(), "complété".getBytes(StandardCharsets.UTF_8));

        // recreate runs a configuration change, as a rotation does, which must not send.
        controller.recreate();
        // finish then destroy is leaving, which sends the copy.
        controller.get().finish();
        controller.pause().stop().destroy();

        waitFor("the production at the box", () -> new File(box.getKeptDir(), "productions/1/params.json").exists());
        waitFor("the end of the sends", () -> !AppData.getIsProdSendInProgress());
        // With the first production at the box and the send flag clear, no second folder shows
        // that the copy was sent exactly once.
        assertFalse(new File(box.getKeptDir(), "productions/2").exists());
    }

    /** An office copy the pupil did not change is refused, and nothing reaches the box. */
    @Test
    public void unchangedOfficeDocumentIsRefused() throws Exception {
        ProductionTest.login(this);
        ExerciceOutActivity activity = openOffice("document de l'enseignant".getBytes(StandardCharsets.UTF_8));

        activity.findViewById(R.id.exercice_production_btn_send).performClick();
        waitFor("the refusal", () -> ProductionTest.isLatestDialog(activity, R.string.exercice_out_cant_send_prod_title));
        // No productions folder at all shows that nothing reached the box.
        assertFalse(new File(box.getKeptDir(), "productions").exists());
    }

    /** The box's exercise 102 as an F2 office exercise (activity code 34) on a .docx, opened as the exercise list opens it. */
    private static ExerciceOutActivity openOffice(byte[] document) throws Exception {
        // The activity gets only a bare intent, so the exercise goes through AppData first.
        AppData.setSelectedExercice(ProductionTest.exercice("F2", "34", "docx", document));
        return Robolectric.buildActivity(ExerciceOutActivity.class, new Intent(context(), ExerciceOutActivity.class)).setup().get();
    }

    /** The image load ended: the progress is hidden and the drawing keeps a size to draw on. */
    private static void assertDrawingOpens(ExerciceActivity activity) {
        View progress = activity.findViewById(R.id.exercice_draw_progressbar);
        waitFor("the end of the image load", () -> progress.getVisibility() == View.GONE);
        // A layout width other than 0 means the drawing got a size even though no image gave one.
        assertTrue(AppData.getExercicePaintContainer().getZoomView().getChild().getLayoutParams().width != 0);
    }

    /** The other app asked to open the pupil's copy. */
    private static void assertOpenedOutside(Activity activity, File copy) {
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // This is the standard MIME type of a .docx document.
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.getType());
        assertEquals(Uri.fromFile(copy), view.getData());
    }
}
