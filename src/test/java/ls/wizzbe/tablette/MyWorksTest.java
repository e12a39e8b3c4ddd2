/*
 * Checks the pupil's "My works" screen and file sharing against the box that BoxTest runs. Each
 * test first replaces that box with one whose kept-productions folder is new. Then it either
 * writes a production into that folder by hand and reads it back through the dashboard tile, the
 * date picker, the list and the viewer, or shares a file into ShareActivity and reads what the box
 * kept. The helpers must run in order: the dashboard, then the "My works" activity, then its
 * fragment, then a picked day.
 */
package ls.wizzbe.tablette;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ls.wizzbe.tablette.bo.ProdEvalVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.gui.activity.ProductionViewerActivity;
import ls.wizzbe.tablette.gui.activity.ShareActivity;
import ls.wizzbe.tablette.gui.adapters.holder.DashboardHolder;
import ls.wizzbe.tablette.gui.component.DateDisplayPicker;
import ls.wizzbe.tablette.gui.fragment.ExerciceMyWorksFragment;

import stubs.box.BoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "My works", opened from the pupil's dashboard: the productions of the day picked in the
 * date picker as the stand-in box keeps them, a production opened in the production viewer, a day
 * without any; and a file shared from another app, sent to the box as a production.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest extends BoxTest {

    /** A box that has kept nothing yet. */
    @Before
    public void freshBox() throws Exception {
        // The box left by BoxTest is stopped so that no production kept by an earlier test is
        // listed.
        box.stop();
        // Files.createTempDirectory gives a new, empty folder under target on each run, so the box
        // keeps nothing at the start.
        box = BoxServer.start(0, new File("stubs/box/data"), Files.createTempDirectory(new File("target").toPath(), "box-kept").toFile(), 0);
        // The app is pointed again at the box just started, because the earlier one is stopped.
        pointAppAtBox();
    }

    @Test
    public void productionOfPickedDayIsListedAndOpensInViewer() throws Exception {
        // The label "Calcul mental" checked below is not written here; it comes from the box's
        // data for exercise 102, which this production's params name.
        keptProduction(1, "2024-03-14 10:30:00", "Réponse : 42");
        ExercicesActivity myWorks = openMyWorks();
        ExerciceMyWorksFragment fragment = fragment(myWorks);

        // Picking the production's day is what asks for the listing; the fragment's list stays
        // empty until a day is picked.
        pickDay(myWorks, 2024, 3, 14);

        ListView list = fragment.getListViewContentMyWorks();
        // The load is asynchronous, and the adapter stays null until the first result, so both are
        // checked.
        waitFor("the day's productions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ProdEvalVO production = (ProdEvalVO) list.getAdapter().getItem(0);
        assertEquals("Calcul mental", production.getExerciceVO().getLib());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Child 0 is the first row laid out, which matches item 0 while the list is not scrolled.
        list.getChildAt(0).findViewById(R.id.exercices_my_works_show_prod_button).performClick();

        Intent viewer = waitForStart(ProductionViewerActivity.class);
        // The document's local file holding the kept text shows that opening the production
        // downloaded its bytes to the tablet.
        assertEquals("Réponse : 42", new String(Files.readAllBytes(new File(production.getExerciceVO().getDocuments().get(0).getFilePath(myWorks)).toPath()), StandardCharsets.UTF_8));
        // The viewer is built from the captured intent so that its title can be read.
        ProductionViewerActivity shown = Robolectric.buildActivity(ProductionViewerActivity.class, viewer).setup().get();
        assertEquals("Production : Calcul mental", ((TextView) shown.getActionBar().getCustomView().findViewById(R.id.activity_exercice_title)).getText().toString());
    }

    @Test
    public void dayWithoutProductionsShowsNoContent() throws Exception {
        keptProduction(1, "2024-03-14 10:30:00", "Réponse : 42");
        ExercicesActivity myWorks = openMyWorks();
        ExerciceMyWorksFragment fragment = fragment(myWorks);
        ListView list = fragment.getListViewContentMyWorks();
        // The production's day is listed first so that the empty result after the next pick is a
        // change of state and not the initial empty list.
        pickDay(myWorks, 2024, 3, 14);
        waitFor("the day's productions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        pickDay(myWorks, 2024, 3, 15);

        TextView noContent = myWorks.findViewById(R.id.my_works_no_content);
        waitFor("the empty day", () -> noContent.getVisibility() == View.VISIBLE);
        // The list is hidden as INVISIBLE, not GONE, and the fragment's list of productions is
        // emptied.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(0, fragment.listProdEvalVOs.size());
    }

    @Test
    public void fileSharedFromAnotherAppIsSentToBoxAsProduction() throws Exception {
        DashboardTest.login("eleve1", "soleil");
        // The public Downloads folder may not exist in the test environment, hence the mkdirs
        // below.
        File poem = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "poeme.txt");
        poem.getParentFile().mkdirs();
        Files.write(poem.toPath(), "Le ciel est bleu.".getBytes(StandardCharsets.UTF_8));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(poem));
        // The manifest must resolve a text/plain ACTION_SEND to ShareActivity first, otherwise
        // other apps cannot reach it.
        assertEquals(ShareActivity.class.getName(), context().getPackageManager().queryIntentActivities(send, 0).get(0).activityInfo.name);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        assertEquals("poeme.txt", ((TextView) share.getActionBar().getCustomView().findViewById(R.id.activity_exercice_title)).getText().toString());
        shadowOf(share).clickMenuItem(R.id.action_exercice_send);
        // The confirmation dialog appears only after the main looper runs the posted work of the
        // menu click.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The box was emptied before the test, so this shared file is the first production it
        // keeps, under number 1.
        File sent = new File(box.getKeptDir(), "productions/1/poeme.txt");
        // The file can exist before the send ends, so the test also waits for AppData's send flag
        // to clear.
        waitFor("the production at the box", () -> sent.exists() && !AppData.getIsProdSendInProgress());
        assertEquals("Le ciel est bleu.", new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8));
        JsonObject params = JsonParser.parseString(Files.readString(new File(sent.getParentFile(), "params.json").toPath())).getAsJsonObject();
        assertEquals("1", params.get("code_personne").getAsString());
    }

    // ---------------------------------------------------------------- helpers

    /** A production of the pupil eleve1 (id 1) for exercise 102, as the box keeps what a tablet sent (see BoxServer). */
    private static void keptProduction(int codeProd, String date, String text) throws Exception {
        File dir = new File(box.getKeptDir(), "productions/" + codeProd);
        dir.mkdirs();
        // date_prod is the day the production is listed under, and code_personne 1 ties it to
        // eleve1.
        Files.write(new File(dir, "params.json").toPath(), ("{\"codeContent\":\"102\",\"code_personne\":\"1\",\"code_activite\":\"F2\",\"date_prod\":\""
                + date + "\"}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "text.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The pupil's "Mes travaux" univers, opened by its tile on the dashboard. */
    private static ExercicesActivity openMyWorks() {
        // Index 8 ties this lookup to the dashboard's tile order for eleve1; a change in that
        // order breaks it.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, DashboardTest.login("eleve1", "soleil")).setup().get();
        ((DashboardHolder) dashboard.getDashGrid().getChildAt(8).getTag()).btUnivers.performClick();
        // The click only asks for the start, so the activity is built from the intent that was
        // captured.
        return Robolectric.buildActivity(ExercicesActivity.class, waitForStart(ExercicesActivity.class)).setup().get();
    }

    private static ExerciceMyWorksFragment fragment(ExercicesActivity myWorks) {
        // The fragment is found by its tag; any other tag gives null, and every later call then
        // fails.
        return (ExerciceMyWorksFragment) myWorks.getSupportFragmentManager().findFragmentByTag("ExerciceMyWorksFragment");
    }

    /** Taps the day shown and picks another in the date picker (month 1-12). */
    private static void pickDay(ExercicesActivity myWorks, int year, int month, int day) {
        DateDisplayPicker picker = myWorks.findViewById(R.id.date_begin_picker);
        picker.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so month 3 is passed as 2.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker shows zero-padded parts, so month 3 and day 5 read "03" and "05".
        assertEquals(String.format("%d-%02d-%02d", year, month, day), picker.getCurrentSelectedDate());
    }
}
