package ls.wizzbe.tablette;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ls.wizzbe.tablette.bo.lists.UserList;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.LoginActivity;

import stubs.box.BoxServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in box on loopback for a test class, gives each test what a tablet's system gives the app, points the
 * app's saved settings at the box, and drives the login screen as a user does.
 */
public abstract class BoxTest {

    protected static BoxServer box;
    /** The folder the box serves: stubs/box/data, or the copy of it that boxOnDataCopy made. */
    protected static File data = new File("stubs/box/data");

    @BeforeClass
    public static void startBox() throws IOException {
        box = BoxServer.start(0, data, Files.createTempDirectory(new File("target").toPath(), "box-kept").toFile(), 0);
    }

    @AfterClass
    public static void stopBox() {
        box.stop();
    }

    /** The tablet's part, then servers.json as the settings screen saves it: the box's host and port, no UDP discovery. */
    @Before
    public void pointAppAtBox() throws IOException {
        // Robolectric gives each test a new external cache folder; Storage keeps the first one's path in a static.
        ReflectionHelpers.setStaticField(Storage.class, "appCacheDirPath", null);
        // A tablet always has the system's sticky battery state, which the app sends with its equipment.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        File dir = new File(context().getExternalCacheDir(), ".wizzbe");
        dir.mkdirs();
        Files.write(new File(dir, "servers.json").toPath(),
                ("{\"host\":\"http://127.0.0.1\",\"port\":" + box.getPort() + ",\"broadcastUp\":false}").getBytes(StandardCharsets.UTF_8));
    }

    /** Restarts the box on a fresh copy of stubs/box/data, which a test may change as the box's console would. */
    protected static void boxOnDataCopy() throws IOException {
        box.stop();
        data = Files.createTempDirectory(new File("target").toPath(), "box-data").toFile();
        FileUtils.copyDirectory(new File("stubs/box/data"), data);
        startBox();
    }

    /** A box of its own on a copy of the data, and the app's statics as a fresh tablet has them. */
    protected void freshBoxAndTablet() throws IOException {
        boxOnDataCopy();
        pointAppAtBox();
        // Left by an earlier test of the class: saved users and an announced version.
        UserList.getInstance().clear();
        AppData.setApplicationIsUpdate("1.0", context());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and the app's own threads run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The launcher screen, as the launcher starts it, once its search for the box has ended (its progress dialog
     * closed, its task finished); what it started so far (the device administration request) is passed over.
     */
    protected static ActivityController<LoginActivity> openLoginScreen() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, main).setup();
        LoginActivity login = controller.get();
        String title = login.getString(R.string.auto_detect_server_pg_dialogue_title);
        Dialog detection = ShadowDialog.getShownDialogs().stream()
                .filter(d -> title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).findFirst().orElseThrow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the search starts 4 s after the screen
        waitFor("the search for the box to end", () -> !detection.isShowing() && login.getAutoDetectWizzbeBoxThread() != null
                && login.getAutoDetectWizzbeBoxThread().getStatus() == AsyncTask.Status.FINISHED);
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        return controller;
    }

    protected static void typeAndConnect(LoginActivity login, String userLogin, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(userLogin);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        login.findViewById(R.id.login_sign_in_button).performClick();
    }

    protected static Intent waitForStart(Class<? extends Activity> target) {
        return waitForStart(intent -> intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName()));
    }

    /** The next started activity that matches, passing over the others started before it. */
    protected static Intent waitForStart(Predicate<Intent> wanted) {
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

    /** The alert showing with that title (the latest, if several). */
    protected static AlertDialog waitForDialog(String title) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor("the dialog \"" + title + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the dialog with that message, then closes it with its button as the user does. */
    protected static void waitForMessage(String message) {
        waitFor("the message \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Sets one key of a JSON object file (the box's data, servers.json). */
    protected static void editJson(File file, String key, Object value) throws IOException {
        JsonObject json = JsonParser.parseString(FileUtils.readFileToString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        json.add(key, new Gson().toJsonTree(value));
        FileUtils.writeStringToFile(file, json.toString(), StandardCharsets.UTF_8);
    }
}
