/*
 * Drives ExercicesActivity under Robolectric against a running box whose JSON files a test
 * rewrites before acting. Each test then reads the screen's grid adapter, its toasts and dialogs,
 * and the static state in AppData. A screen comes either through the dashboard tile
 * (openExercisesScreen, which logs the pupil in first) or straight from an intent carrying
 * selected_univers. freshBox gives each test its own data copy and points the app at it before any
 * screen is built. Asynchronous work is awaited with waitFor and waitForStart rather than assumed
 * done.
 */
package ls.wizzbe.tablette;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ls.wizzbe.tablette.bo.DisciplineVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.MgtExercice;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.gui.adapters.holder.DashboardHolder;
import ls.wizzbe.tablette.utils.FastDateTimeZoneProvider;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A univers's contents in ExercicesActivity, opened from the pupil's dashboard: the
 * list from the box, the discipline filter, the refresh, the download and opening of a content, its
 * failure, the deletion on a long press, and the automatic download. Each test runs its own box on a
 * copy of stubs/box/data, which a test changes as the teacher would change the box's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ExercicesTest extends BoxTest {

    @Before
    public void freshBox() throws Exception {
        // The copy is made before the app is pointed at the box, and both happen before a test
        // builds a screen or edits the data.
        boxOnDataCopy();
        pointAppAtBox();
    }

    @Test
    public void listsExercisesFromBoxAndFiltersThemByDiscipline() {
        ExercicesActivity exercices = openExercises();
        GridView grid = exercices.getLvExercices();
        // The unedited data lists a single exercise in this univers, Calcul mental, although
        // contents.json holds two entries (the null-discipline test reads both).
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Calcul mental", ((ExerciceVO) grid.getAdapter().getItem(0)).getLib());

        // The grid fetched above is reused, and its adapter is read again after each menu click
        // rather than kept.
        shadowOf(exercices).clickMenuItem(disciplineItem("Français"));

        assertEquals(0, grid.getAdapter().getCount());
        // When nothing matches, the empty-list text becomes VISIBLE. When something matches it
        // goes back to INVISIBLE, not GONE, and the assertion checks that exact value.
        assertEquals(View.VISIBLE, exercices.getTextViewNoContent().getVisibility());

        shadowOf(exercices).clickMenuItem(disciplineItem("Mathématiques"));

        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.INVISIBLE, exercices.getTextViewNoContent().getVisibility());
    }

    /** A content whose discipline is null is read without one, and the contents after it are still read. */
    @Test
    public void contentWithNullDisciplineKeepsTheContentsAfterIt() throws Exception {
        // The login runs first, as on the screen's own path. Only the parse below is under test.
        DashboardTest.login("eleve1", "soleil");
        JSONArray contents = new JSONArray(Files.readString(new File(data, "contents.json").toPath()));
        // Only entry 0 loses its discipline and entry 1 is left whole. Reading both (size 2, with
        // Calcul mental second) shows the parse went on past the null.
        contents.getJSONObject(0).put("discipline", JSONObject.NULL);

        List<ExerciceVO> read = MgtExercice.serializeExerciceVOs(contents, context());

        assertEquals(2, read.size());
        assertEquals("Calcul mental", read.get(1).getLib());
    }

    /** A second exercise screen doesn't change the list of the first. */
    @Test
    public void secondScreenKeepsTheFirstScreensList() {
        ExercicesActivity first = openExercises();
        // It is built from the first screen's own intent, so both show the same univers. Filtering
        // the second must leave the first's adapter at its one exercise.
        ExercicesActivity second = Robolectric.buildActivity(ExercicesActivity.class, first.getIntent()).setup().get();

        shadowOf(second).clickMenuItem(disciplineItem("Français"));

        assertEquals(0, second.getLvExercices().getAdapter().getCount());
        assertEquals(1, first.getLvExercices().getAdapter().getCount());
    }

    /** The time zone that the screen installs for its availability labels keeps each season's offset. */
    @Test
    public void timeZoneKeepsEachSeasonsOffset() {
        // The winter instant expects 3600000 ms (one hour) and the summer one 7200000 ms (two
        // hours), so a zone held at a single offset fails one of them.
        DateTimeZone paris = new FastDateTimeZoneProvider().getZone("Europe/Paris");

        assertEquals(3600000, paris.getOffset(Instant.parse("2026-01-15T12:00:00Z").toEpochMilli()));
        assertEquals(7200000, paris.getOffset(Instant.parse("2026-07-15T12:00:00Z").toEpochMilli()));
    }

    @Test
    public void refreshShowsWhatTheBoxSharesSince() throws Exception {
        ExercicesActivity exercices = openExercises();
        JsonArray contents = contents();
        // deepCopy keeps the edits off entry 1 itself. The copy gets a new id and title and is
        // appended, so after the refresh it comes second in the grid, at index 1.
        JsonObject added = contents.get(1).getAsJsonObject().deepCopy();
        added.addProperty("id", 103);
        added.addProperty("libContents", "Tables de 7");
        contents.add(added);
        // The file is written only after the screen has listed the contents, so the new entry can
        // reach the grid through the refresh alone.
        Files.write(new File(data, "contents.json").toPath(), contents.toString().getBytes(StandardCharsets.UTF_8));

        shadowOf(exercices).clickMenuItem(R.id.action_exercices_refresh);

        // The refresh-done toast marks the end, and the grid is read only after it appears.
        waitFor("the end of the refresh", () -> exercices.getString(R.string.exercice_refresh_down).equals(ShadowToast.getTextOfLatestToast()));
        GridView grid = exercices.getLvExercices();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Tables de 7", ((ExerciceVO) grid.getAdapter().getItem(1)).getLib());
    }

    @Test
    public void clickDownloadsExerciseAndOpensItThenLongPressDeletesIt() {
        // The controller is kept, not just its activity, so the screen can be paused and resumed
        // after the exercise opens.
        ActivityController<ExercicesActivity> controller = openExercisesScreen();
        ExercicesActivity exercices = controller.get();
        GridView grid = exercices.getLvExercices();
        ExerciceVO exercice = (ExerciceVO) grid.getAdapter().getItem(0);
        // The exercise is not downloaded at first, so the click below has to fetch it.
        assertFalse(exercice.isDownloaded(exercices));

        grid.performItemClick(grid.getChildAt(0), 0, 0);

        // ExerciceActivity starting, with the content then on disk and selected in AppData, shows
        // that the click downloaded the exercise before opening it.
        waitForStart(ExerciceActivity.class);
        assertTrue(exercice.isDownloaded(exercices));
        assertEquals(exercice, AppData.getSelectedExercice());

        // Back from the exercise, a long press on it.
        controller.pause().resume();
        grid.getChildAt(0).performLongClick();

        // The confirmation is recognised by its title, and its positive button confirms the
        // deletion.
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(exercices.getString(R.string.adapter_exercice_delete_local_content_title), String.valueOf(shadowOf(confirmation).getTitle()));
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is awaited on the downloaded state. The grid still counts 1 afterwards, so
        // the long press removes the local copy, not the exercise from the list.
        waitFor("the deletion", () -> !exercice.isDownloaded(exercices));
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void exerciseWithdrawnFromBoxFailsToDownloadAndDoesNotOpen() throws Exception {
        ExercicesActivity exercices = openExercises();
        GridView grid = exercices.getLvExercices();
        ExerciceVO exercice = (ExerciceVO) grid.getAdapter().getItem(0);
        JsonArray contents = contents();
        // Entry 1 is the exercise the grid shows. Removing it after the listing withdraws that
        // content from the box before the click.
        contents.remove(1);
        Files.write(new File(data, "contents.json").toPath(), contents.toString().getBytes(StandardCharsets.UTF_8));

        grid.performItemClick(grid.getChildAt(0), 0, 0);

        // getLatestAlertDialog is null until a dialog shows, hence the null check before its
        // message is read.
        waitFor("the failure message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && exercices.getString(R.string.alertView_exercice_download_content_failed_message)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(exercice.isDownloaded(exercices));
        // The failed download must also leave AppData's in-progress flag cleared.
        assertFalse(AppData.isDownloadInProgress());
        // Every activity the screen started is drained. An implicit intent has no component, so
        // only an explicit ExerciceActivity start fails the check.
        for (Intent next; (next = shadowOf(exercices).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent() != null && ExerciceActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** The automatic download runs on entering a univers of contents, not "my works" (6). */
    @Test
    public void automaticDownloadRunsInExercisesButNotInMyWorks() throws Exception {
        // Automatic download is switched on in the box's parameters before the login below.
        JsonObject parameters = JsonParser.parseString(Files.readString(new File(data, "parameters.json").toPath())).getAsJsonObject();
        parameters.addProperty("automatiqueDownload", true);
        Files.write(new File(data, "parameters.json").toPath(), parameters.toString().getBytes(StandardCharsets.UTF_8));
        DashboardTest.login("eleve1", "soleil");
        // The first exercise AppData holds after login is the one watched in both univers.
        ExerciceVO exercice = AppData.getExercices().get(0);

        // The univers as the dashboard's tiles open them.
        ExercicesActivity myWorks = Robolectric.buildActivity(ExercicesActivity.class,
                new Intent(context(), ExercicesActivity.class).putExtra("selected_univers", 6)).setup().get();
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in order, so this marker runs
        // only after the tasks the "my works" screen queued before it. The not-downloaded check
        // then means no download ran, not that one is still pending.
        AtomicBoolean drained = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        waitFor("the tasks the univers queued", drained::get);
        assertFalse(exercice.isDownloaded(myWorks));

        ExercicesActivity exercices = Robolectric.buildActivity(ExercicesActivity.class,
                new Intent(context(), ExercicesActivity.class).putExtra("selected_univers", 5)).setup().get();
        // Both conditions are required, so the check can't pass while a download is still in
        // progress.
        waitFor("the automatic download", () -> !AppData.isDownloadInProgress() && exercice.isDownloaded(exercices));
    }

    // ---------------------------------------------------------------- helpers

    /** The pupil's "Exercices" univers, opened by its tile on the dashboard. */
    private static ExercicesActivity openExercises() {
        return openExercisesScreen().get();
    }

    private static ActivityController<ExercicesActivity> openExercisesScreen() {
        // Builds the dashboard from the login's intent and clicks the button of the holder tagged
        // on grid child 7, the Exercices tile. The ExercicesActivity intent that click starts is
        // then built into a screen and set up.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, DashboardTest.login("eleve1", "soleil")).setup().get();
        ((DashboardHolder) dashboard.getDashGrid().getChildAt(7).getTag()).btUnivers.performClick();
        return Robolectric.buildActivity(ExercicesActivity.class, waitForStart(ExercicesActivity.class)).setup();
    }

    /** The id of a discipline's item in the discipline menu (1..n, in the order of the list). */
    private static int disciplineItem(String name) {
        // The search is linear, by name. A name absent from the list runs past its end, and get
        // throws IndexOutOfBoundsException. If Français were second, index would stop at 1 and the
        // item id would be 2.
        int index = 0;
        while (!DisciplineVO.getListDiscipline().get(index).getNom().equals(name)) {
            index++;
        }
        return index + 1;
    }

    /**
     * The array is parsed fresh from the file on each call, so an edit starts from what is on disk
     * at that moment.
     */
    private JsonArray contents() throws Exception {
        return JsonParser.parseString(Files.readString(new File(data, "contents.json").toPath())).getAsJsonArray();
    }
}
