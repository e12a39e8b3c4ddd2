package ls.wizzbe.tablette;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Logging in with login and password on the launcher screen against the stand-in box: online
 * (the connection ping the box records), offline from the users saved at the last online login, the messages the
 * code maps to a wrong password and an empty login, and the update to the box's newer version. Each test runs
 * its own box on a copy of stubs/box/data, which a test changes where the box's data would change. The box's UDP
 * discovery is never used (servers.json keeps broadcastUp false).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BoxTest {

    @Before
    public void setUp() throws Exception {
        freshBoxAndTablet();
    }

    @Test
    public void pupilLogsInOnlineAndReachesDashboard() throws Exception {
        LoginActivity login = openLoginScreen().get();

        typeAndConnect(login, "eleve1", "soleil");

        waitForStart(DashboardActivity.class);
        assertTrue(box.kept("connections").stream().anyMatch(ping -> ping.get("code_personne").getAsInt() == 1
                && ping.get("kind").getAsString().equals("connection")));
    }

    /** The box's error 100 (its error envelope, a DataException) and an empty login, each with the code's message. */
    @Test
    public void wrongPasswordAndEmptyLoginShowTheirMessages() throws Exception {
        LoginActivity login = openLoginScreen().get();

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
        LoginActivity login = openLoginScreen().get();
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
        LoginActivity login = openLoginScreen().get();

        // The pupil connects; the app, older than the box's version, updates first.
        typeAndConnect(login, "eleve1", "soleil");

        Intent install = waitForStart(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File(data, "apk/2.0.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    private static void editBoxUser(String login, String key, Object value) throws IOException {
        File file = new File(data, "users.json");
        JsonArray users = JsonParser.parseString(FileUtils.readFileToString(file, StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement user : users) {
            if (user.getAsJsonObject().get("login").getAsString().equals(login)) {
                user.getAsJsonObject().add(key, new Gson().toJsonTree(value));
            }
        }
        FileUtils.writeStringToFile(file, users.toString(), StandardCharsets.UTF_8);
    }
}
