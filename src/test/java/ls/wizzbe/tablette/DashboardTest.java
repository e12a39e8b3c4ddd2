package ls.wizzbe.tablette;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.gui.adapters.holder.DashboardHolder;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends BoxTest {

    @Before
    public void freshCacheDir() throws Exception {
        Field cacheDir = Storage.class.getDeclaredField("appCacheDirPath");
        cacheDir.setAccessible(true);
        cacheDir.set(null, null);
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
    }

    private Intent login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String title = login.getString(R.string.auto_detect_server_pg_dialogue_title);
        Dialog detection = ShadowDialog.getShownDialogs().stream()
                .filter(d -> title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).findFirst().orElseThrow();
        waitFor("the search for the box to end", () -> !detection.isShowing());
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        long t0 = System.currentTimeMillis();
        login.findViewById(R.id.login_sign_in_button).performClick();
        Intent[] started = new Intent[1];
        waitFor("the dashboard", () -> {
            for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
                System.out.println("STARTED " + next);
                if (next.getComponent() != null && next.getComponent().getClassName().equals(DashboardActivity.class.getName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        System.out.println("LOGIN TOOK " + (System.currentTimeMillis() - t0));
        return started[0];
    }

    @Test
    public void explore() {
        Intent intent = login("eleve1", "soleil");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        GridView grid = dashboard.getDashGrid();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            DashboardHolder h = (DashboardHolder) tile.getTag();
            System.out.println("TILE " + i + " vis=" + tile.getVisibility() + " name=" + h.tvUniversName.getText() + " count=" + h.tvCountContent.getVisibility() + ":" + h.tvCountContent.getText() + " enabled=" + h.btUnivers.isEnabled());
        }
        System.out.println("CHILDREN " + grid.getChildCount());
    }
}
