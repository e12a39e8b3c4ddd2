package ls.wizzbe.tablette;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;


import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.DashboardTeacherActivity;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.gui.adapters.holder.DashboardHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboards after a login on the login screen against the stand-in box: the pupil's
 * univers tiles and the teacher's tiles, and where a tile click leads.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends BoxTest {

    @Test
    public void pupilSeesUniversTilesAndOpensExercises() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, login("eleve1", "soleil")).setup().get();
        GridView grid = dashboard.getDashGrid();

        assertEquals(9, grid.getChildCount());
        assertEquals(View.INVISIBLE, grid.getChildAt(2).getVisibility());
        assertEquals(View.GONE, tile(grid, 0).tvCountContent.getVisibility());
        // The box shares one document (101) and one exercise (102) with the pupil's group.
        assertEquals("1", tile(grid, 6).tvCountContent.getText().toString());
        assertEquals("1", tile(grid, 7).tvCountContent.getText().toString());
        assertTrue(tile(grid, 8).btUnivers.isEnabled());

        tile(grid, 7).btUnivers.performClick();

        Intent univers = waitForStart(ExercicesActivity.class);
        assertEquals(5, univers.getExtras().getInt("selected_univers"));
    }

    @Test
    public void teacherGetsSixTilesOpeningTheBoxPages() {
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, login("prof", "tableau")).setup().get();
        Intent teacher = waitForStart(DashboardTeacherActivity.class);
        assertTrue(dashboard.isFinishing());
        DashboardTeacherActivity teacherDashboard = Robolectric.buildActivity(DashboardTeacherActivity.class, teacher).setup().get();
        GridView grid = teacherDashboard.findViewById(R.id.dashboard_teacher_grid);
        assertEquals(6, grid.getChildCount());
        assertEquals(teacherDashboard.getString(R.string.dashboard_teacher_diff), tile(grid, 1).tvUniversName.getText().toString());

        tile(grid, 1).btUnivers.performClick();

        waitForStart(ExerciceActivity.class);
        DocumentVO page = AppData.getSelectedExercice().getDocuments().get(0);
        // The box's page, on the settings' host, with the teacher's login and the password the box handed out.
        assertTrue(page.getUrlDoc(), page.getUrlDoc().matches("http://127\\.0\\.0\\.1/diffusion/espace_eleve\\?login=prof&pass=\\w+&lang=fra"));
    }

    private static DashboardHolder tile(GridView grid, int position) {
        return (DashboardHolder) grid.getChildAt(position).getTag();
    }

    // ---------------------------------------------------------------- helpers (also used by ExercicesTest, MyWorksTest)

    /**
     * Logs in on the login screen as the user types it, once its search for the box has ended;
     * returns the intent that starts the dashboard.
     */
    static Intent login(String user, String password) {
        // Free storage for downloads.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        LoginActivity login = openLoginScreen().get();
        typeAndConnect(login, user, password);
        return waitForStart(DashboardActivity.class);
    }
}
