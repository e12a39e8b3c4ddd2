package ls.wizzbe.tablette;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.EditText;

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

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import ls.wizzbe.tablette.bo.lists.UserList;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;

import stubs.box.BoxServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in with login and password on the launcher screen against the stand-in box (issues 5 and 6): online
 * (the connection ping the box records), offline from the users saved at the last online login, the messages the
 * code maps to a wrong password and an empty login, and the update to the box's newer version. Each test runs
 * its own box on a copy of stubs/box/data, which a test changes where the box's data would change. The box's UDP
 * discovery is never used (servers.json keeps broadcastUp false).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BoxTest {

    static File data;

    @Before
    public void setUp() throws Exception {
        freshBoxAndTablet(this);
    }

    @Test
    public void pupilLogsInOnlineAndReachesDashboard() throws Exception {
        LoginActivity login = openLoginScreen();

        typeAndConnect(login, "eleve1", "soleil");

        waitForStart(DashboardActivity.class);
        assertTrue(box.kept("connections").stream().anyMatch(ping -> ping.get("code_personne").getAsInt() == 1
                && ping.get("kind").getAsString().equals("connection")));
    }

    /** The box's error 100 (its error envelope, a DataException) and an empty login, each with the code's message. */
    @Test
    public void wrongPasswordAndEmptyLoginShowTheirMessages() throws Exception {
        LoginActivity login = openLoginScreen();

        typeAndConnect(login, "eleve1", "pluie");
        waitForMessage(login.getString(R.string.login_error_wrong_credentials));

        typeAndConnect(login, "", "soleil");
        EditText userLogin = login.findViewById(R.id.login_username);
        assertEquals(login.getString(R.string.login_error_field_login_required), String.valueOf(userLogin.getError()));
        assertTrue(box.kept("connections").isEmpty());
    }

    /**
     * Box stopped after two online logins, between which the box changed the pupil's password: offline, only the
     * password of the last online login opens the dashboard. The saved user is replaced, not duplicated
     * (UserList.addUserToList, UserVO.equals), also with a box id above 127, which Integer no longer caches.
     */
    @Test
    public void offlineLoginUsesUserSavedAtLastOnlineLogin() throws Exception {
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
    public void newerVersionOnBoxIsDownloadedAndInstalled() throws Exception {
        editJson(new File(data, "parameters.json"), "LastVersionWizzbe", "2.0");
        FileUtils.copyFile(new File(data, "apk/1.0.apk"), new File(data, "apk/2.0.apk"));
        LoginActivity login = openLoginScreen();

        // The pupil connects; the app, older than the box's version, updates first.
        typeAndConnect(login, "eleve1", "soleil");

        Intent install = waitForStart(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File(data, "apk/2.0.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** A box of its own on a copy of the data, and the app's statics as a fresh tablet has them. */
    static void freshBoxAndTablet(BoxTest test) throws Exception {
        // Robolectric gives each test a new external cache dir; the app keeps the path of the first one.
        Field cacheDir = Storage.class.getDeclaredField("appCacheDirPath");
        cacheDir.setAccessible(true);
        cacheDir.set(null, null);
        // A tablet always has the system's sticky battery status, which the app sends with its equipment.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        box.stop();
        data = Files.createTempDirectory(new File("target").toPath(), "box-data").toFile();
        FileUtils.copyDirectory(new File("stubs/box/data"), data);
        box = BoxServer.start(0, data, Files.createTempDirectory(new File("target").toPath(), "box-kept").toFile(), 0);
        test.pointAppAtBox();
        // Left by an earlier test of the class: saved users and an announced version.
        UserList.getInstance().clear();
        AppData.setApplicationIsUpdate("1.0", context());
    }

    /** The launcher screen once its search for the box has ended (its progress dialog closed). */
    static LoginActivity openLoginScreen() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        String title = login.getString(R.string.auto_detect_server_pg_dialogue_title);
        Dialog detection = ShadowDialog.getShownDialogs().stream()
                .filter(d -> title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).findFirst().orElseThrow();
        waitFor("the search for the box to end", () -> !detection.isShowing());
        return login;
    }

    static void typeAndConnect(LoginActivity login, String userLogin, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(userLogin);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        login.findViewById(R.id.login_sign_in_button).performClick();
    }

    static Intent waitForStart(Class<? extends Activity> target) {
        return waitForStart(intent -> intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName()));
    }

    /** The next started activity that matches, passing over the others started before it. */
    static Intent waitForStart(Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor("an activity started", () -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (wanted.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the dialog with that message, then closes it with its button as the user does. */
    static void waitForMessage(String message) {
        waitFor("the message \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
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

    static void editJson(File file, String key, Object value) throws IOException {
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
