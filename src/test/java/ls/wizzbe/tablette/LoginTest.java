package ls.wizzbe.tablette;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ls.wizzbe.tablette.bo.lists.UserList;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.ImageLoginActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;

import stubs.box.BoxServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in on the login screens against the stand-in box (issues 5 and 6): typed login online and offline,
 * the picture login, the messages the code maps to its errors, and the update to the box's newer version.
 * Each test runs its own box on a copy of stubs/box/data, which a test may change as the box's data would.
 * The box's UDP discovery is never used (servers.json keeps broadcastUp false).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BoxTest {

    private static File data;

    @Before
    public void freshBox() throws Exception {
        // Robolectric gives each test a new external cache dir, where the app keeps its path from the first test.
        Field cacheDir = Storage.class.getDeclaredField("appCacheDirPath");
        cacheDir.setAccessible(true);
        cacheDir.set(null, null);
        // A tablet always has the system's sticky battery status, which the app sends with its equipment.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        box.stop();
        data = Files.createTempDirectory(new File("target").toPath(), "box-data").toFile();
        FileUtils.copyDirectory(new File("stubs/box/data"), data);
        box = BoxServer.start(0, data, Files.createTempDirectory(new File("target").toPath(), "box-kept").toFile(), 0);
        pointAppAtBox();
        // What earlier tests of the class left in the app's statics: saved users and an announced version.
        UserList.getInstance().clear();
        AppData.setApplicationIsUpdate("1.0", context());
    }

    @Test
    public void pupilLogsInOnlineAndReachesDashboard() throws Exception {
        LoginActivity login = openLoginScreen();

        typeAndConnect(login, "eleve1", "soleil");

        try { waitForStart(DashboardActivity.class); } catch (AssertionError e) { dump(); throw e; }
        assertTrue(box.kept("connections").stream().anyMatch(ping -> ping.get("code_personne").getAsInt() == 1
                && ping.get("kind").getAsString().equals("connection")));
    }

    @Test
    public void wrongPasswordShowsWrongCredentials() {
        LoginActivity login = openLoginScreen();

        typeAndConnect(login, "eleve1", "pluie");

        waitForMessage(login.getString(R.string.login_error_wrong_credentials));
    }

    @Test
    public void emptyLoginIsRefusedOnTheField() throws Exception {
        LoginActivity login = openLoginScreen();

        typeAndConnect(login, "", "soleil");

        EditText userLogin = login.findViewById(R.id.login_username);
        assertEquals(login.getString(R.string.login_error_field_login_required), String.valueOf(userLogin.getError()));
        assertTrue(box.kept("connections").isEmpty());
    }

    /**
     * Offline, the pupil logs in with the password of the last online login: the saved user is replaced, not
     * duplicated, when the box changed the password (box ids above 127, as at a school, are compared by value).
     */
    @Test
    public void offlineLoginUsesUsersSavedAtLastOnlineLogin() throws Exception {
        editBoxUser("eleve1", "idUser", 1001);
        LoginActivity login = openLoginScreen();
        typeAndConnect(login, "eleve1", "soleil");
        waitForStart(DashboardActivity.class);
        editBoxUser("eleve1", "password", "pluie");
        typeAndConnect(login, "eleve1", "pluie");
        waitForStart(DashboardActivity.class);
        waitFor("the pupil's space saved for offline use", () -> new File(Storage.getUserSpaceDirPath(context())).exists());

        box.stop();
        typeAndConnect(login, "eleve1", "soleil");
        waitForMessage(login.getString(R.string.login_error_wrong_credentials));
        typeAndConnect(login, "eleve1", "pluie");
        waitForStart(DashboardActivity.class);
    }

    @Test
    public void pictureLoginWithGroupsAndUsersFromBox() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        LoginActivity login = openLoginScreen();

        shadowOf(login).clickMenuItem(R.id.action_change_connection_mode);
        Intent started = waitForStart(ImageLoginActivity.class);
        ImageLoginActivity pictures = Robolectric.buildActivity(ImageLoginActivity.class, started).setup().get();
        ViewGroup grid = pictures.findViewById(R.id.fragment_grid_user_connexion_image);
        waitFor("the group's pupils shown", () -> cell(grid, "Martin \nLéa") != null);
        cell(grid, "Martin \nLéa").performClick();

        waitForStart(DashboardActivity.class);
        assertEquals("eleve1", AppData.getConnectedUserVo().getUserLogin());
    }

    @Test
    public void unreachableBoxShowsDisconnectedModeAndRefusesPictureLogin() throws Exception {
        editServers("isOrpheline", false);
        box.stop();
        LoginActivity login = openLoginScreen();
        TextView status = login.findViewById(R.id.login_connection_status_notification_textview);
        assertEquals(login.getString(R.string.connection_mode_disctonnected), status.getText().toString());

        shadowOf(login).clickMenuItem(R.id.action_change_connection_mode);

        waitForMessage(login.getString(R.string.login_error_server_not_available_and_no_data_image_connection));
    }

    @Test
    public void newerVersionOnBoxIsDownloadedAndInstalled() throws Exception {
        editBoxParameter("LastVersionWizzbe", "2.0");
        FileUtils.copyFile(new File(data, "apk/1.0.apk"), new File(data, "apk/2.0.apk"));
        LoginActivity login = openLoginScreen();

        typeAndConnect(login, "eleve1", "soleil");

        Intent install = waitForStart(null);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File(data, "apk/2.0.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    // ------------------------------------------------------------------------------------------ helpers
    static void dump() {
        Thread.getAllStackTraces().forEach((t, st) -> {
            StringBuilder b = new StringBuilder("THREAD " + t.getName() + " " + t.getState() + "\n");
            for (StackTraceElement e : st) b.append("   ").append(e).append("\n");
            System.out.println(b);
        });
        System.out.println("DIALOG " + (ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** The launcher screen once its search for the box has ended (its progress dialog closed). */
    private static LoginActivity openLoginScreen() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        String title = login.getString(R.string.auto_detect_server_pg_dialogue_title);
        Dialog detection = ShadowDialog.getShownDialogs().stream()
                .filter(d -> title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).findFirst().orElseThrow();
        waitFor("the search for the box to end", () -> !detection.isShowing());
        return login;
    }

    private static void typeAndConnect(LoginActivity login, String userLogin, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(userLogin);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        login.findViewById(R.id.login_sign_in_button).performClick();
    }

    /** The next activity started of that class (any class when null), draining the others started before it. */
    private static Intent waitForStart(Class<? extends Activity> target) {
        Intent[] found = new Intent[1];
        waitFor("an activity started: " + target, () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (target == null ? Intent.ACTION_VIEW.equals(next.getAction())
                        : next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void waitForMessage(String message) {
        waitFor("the message \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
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

    private static void editBoxUser(String login, String key, Object value) throws IOException {
        File file = new File(data, "users.json");
        JsonArray users = JsonParser.parseString(FileUtils.readFileToString(file, StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement user : users) {
            if (user.getAsJsonObject().get("login").getAsString().equals(login)) {
                set(user.getAsJsonObject(), key, value);
            }
        }
        FileUtils.writeStringToFile(file, users.toString(), StandardCharsets.UTF_8);
    }

    private static void editBoxParameter(String key, Object value) throws IOException {
        editJson(new File(data, "parameters.json"), key, value);
    }

    private static void editServers(String key, Object value) throws IOException {
        editJson(new File(new File(context().getExternalCacheDir(), ".wizzbe"), "servers.json"), key, value);
    }

    private static void editJson(File file, String key, Object value) throws IOException {
        JsonObject json = JsonParser.parseString(FileUtils.readFileToString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        set(json, key, value);
        FileUtils.writeStringToFile(file, json.toString(), StandardCharsets.UTF_8);
    }

    private static void set(JsonObject json, String key, Object value) {
        if (value instanceof Number) {
            json.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            json.addProperty(key, (Boolean) value);
        } else {
            json.addProperty(key, (String) value);
        }
    }
}
