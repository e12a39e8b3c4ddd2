package ls.wizzbe.tablette;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.ImageLoginActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in with pictures: the login screen's menu "change connection mode" loads the groups and
 * pupils from the stand-in box (DownloadKidsConnexionTask), ImageLoginActivity shows them, a picture click logs
 * the pupil in; and the message the code maps when the box can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoginTest extends BoxTest {

    @Before
    public void setUp() throws Exception {
        freshBoxAndTablet();
        // The tablet's free storage, which the app checks before downloading the pictures (25 MB at least).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @Test
    public void pupilClicksPictureAndReachesDashboard() {
        LoginActivity login = openLoginScreen().get();

        shadowOf(login).clickMenuItem(R.id.action_change_connection_mode);
        ImageLoginActivity pictures = Robolectric.buildActivity(ImageLoginActivity.class, waitForStart(ImageLoginActivity.class)).setup().get();
        ViewGroup grid = pictures.findViewById(R.id.fragment_grid_user_connexion_image);
        waitFor("the group's pupils shown", () -> cell(grid, "Martin \nLéa") != null);
        View pupil = cell(grid, "Martin \nLéa");
        assertNotNull(((ImageView) pupil.findViewById(R.id.image_connexion_image)).getDrawable());
        pupil.performClick();

        waitForStart(DashboardActivity.class);
        assertEquals("eleve1", AppData.getConnectedUserVo().getUserLogin());
    }

    /** A tablet that knew its box (no longer orphan) finds it stopped: disconnected mode, and no pictures saved. */
    @Test
    public void unreachableBoxRefusesPictureLogin() throws Exception {
        editJson(new File(new File(context().getExternalCacheDir(), ".wizzbe"), "servers.json"), "isOrpheline", false);
        box.stop();
        LoginActivity login = openLoginScreen().get();

        shadowOf(login).clickMenuItem(R.id.action_change_connection_mode);

        waitForMessage(login.getString(R.string.login_error_server_not_available_and_no_data_image_connection));
    }

    private static View cell(ViewGroup grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.user_libelle_connexion_image);
            if (label.equals(text.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }
}
