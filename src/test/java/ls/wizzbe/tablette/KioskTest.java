/*
 * Exercises kiosk mode and the permission flow through LoginActivity under Robolectric. The
 * FrontTasks shadow, installed for the whole class by @Config, replaces
 * ActivityManager.moveTaskToFront and records task ids; resetApp clears them before each test. The
 * exam test sets the box's parameters and mode file, seeds usage statistics so another app appears
 * in front, and logs in. It then reads the mode from the app's latest notification before and
 * after the mode file is deleted, and finally makes the settings look freshly used so the PIN
 * screen starts. The permission test feeds refusals, then grants, to onRequestPermissionsResult
 * and watches whether a new request follows.
 */
package ls.wizzbe.tablette;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.gui.dialogActivity.PinSecurityActivity;
import ls.wizzbe.tablette.tasks.receivers.WizzbeDeviceAdminReceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Kiosk mode, set by the box, and permissions, from the login screen that starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KioskTest.FrontTasks.class)
public class KioskTest extends BoxTest {

    /** PermissionManager's list. */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};

    /** Records the tasks brought to the front, which Robolectric's activity manager drops. */
    @Implements(ActivityManager.class)
    public static class FrontTasks extends ShadowActivityManager {
        /**
         * A CopyOnWriteArrayList lets the test thread run contains() over it while another thread
         * adds ids, without a ConcurrentModificationException.
         */
        static final List<Integer> MOVED = new CopyOnWriteArrayList<>();

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            // Only the task id is kept. Nothing is reordered and the flags are ignored.
            MOVED.add(taskId);
        }
    }

    @Before
    public void resetApp() {
        // MOVED is static, so without this, ids recorded in an earlier test would satisfy this
        // test's checks.
        FrontTasks.MOVED.clear();
    }

    @Test
    public void boxSetsExamModeAndBackAndThePinGuardsTheSettings() throws IOException {
        // Granted up front, so the login screen finds every permission in the list already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The box manages the mode, pings every second and set the PIN; the teacher puts the class in exam mode.
        freshBoxAndTablet();
        File parameters = new File(data, "parameters.json");
        editJson(parameters, "modeAppManage", 2);
        editJson(parameters, "delayScreen", 1);
        editJson(parameters, "appLockPassword", "4321");
        File mode = new File(data, "modeApp.txt");
        FileUtils.writeStringToFile(mode, "2", StandardCharsets.UTF_8);
        // A game is in front, the settings were used before it.
        long now = System.currentTimeMillis();
        // The game's last use (now - 1000) is later than the settings' (now - 2000), making the
        // game the most recently used app at login.
        ShadowUsageStatsManager usage = shadowOf(context().getSystemService(UsageStatsManager.class));
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.exemple.jeu").setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());
        UsageStats settings = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.android.settings").setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now - 2000).build();
        // The settings' UsageStats is kept in a variable so its last-use time can be moved later.
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, settings);

        LoginActivity login = openLoginScreen().get();
        // Nothing is brought to the front before the pupil logs in.
        assertTrue(FrontTasks.MOVED.isEmpty());
        typeAndConnect(login, "eleve1", "soleil");
        // The login screen's own task id moving to the front marks the app taking the screen back
        // from the game.
        waitFor("the app brought back", () -> FrontTasks.MOVED.contains(login.getTaskId()));
        assertEquals(login.getString(R.string.app_mode_examen), shownMode());

        // Deleting the mode file on the box is how the test leaves exam mode.
        mode.delete();
        waitFor("free mode", () -> login.getString(R.string.app_mode_libre).equals(shownMode()));

        // Then the settings are opened (their last use moves, the watching thread reads it at once).
        ReflectionHelpers.setField(settings, "mLastTimeUsed", System.currentTimeMillis());
        Intent pin = waitForStart(PinSecurityActivity.class);
        // appUri carries the guarded package, here the settings.
        assertEquals("com.android.settings", pin.getStringExtra("appUri"));
        PinSecurityActivity pinScreen = Robolectric.buildActivity(PinSecurityActivity.class, pin).setup().get();
        EditText code = pinScreen.findViewById(R.id.pin_ed_input);
        // The code is checked as the text changes, with no button pressed. The wrong PIN leaves
        // the screen open, and the box's PIN finishes it.
        code.setText("1234");
        assertFalse(pinScreen.isFinishing());
        code.setText("4321");
        assertTrue(pinScreen.isFinishing());
    }

    /** The text of the app's ongoing notification, which tells the mode. */
    private static String shownMode() {
        List<Notification> shown = shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
        // Takes the text of the last posted notification, or null when none is shown, so the
        // equality checks passed to waitFor stay false until one appears.
        return shown.isEmpty() ? null : String.valueOf(shown.get(shown.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void refusedPermissionsAreAskedAgain() {
        // The rights asked before these: device administration and the overlay (usage access and system settings are allowed).
        shadowOf(context().getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context(), WizzbeDeviceAdminReceiver.class));
        ShadowSettings.setCanDrawOverlays(true);

        // Built directly, with no box set up, since only the permission flow is checked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);

        int[] refused = new int[PERMISSIONS.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // With everything refused, a new request (a different object) for the same list is
        // expected.
        login.onRequestPermissionsResult(1, PERMISSIONS, refused);
        ShadowActivity.PermissionsRequest askedAgain = shadowOf(login).getLastRequestedPermission();
        assertNotSame(asked, askedAgain);
        assertArrayEquals(PERMISSIONS, askedAgain.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // A fresh int array is all zeros, and PERMISSION_GRANTED is 0, so every permission reads
        // as granted.
        int[] granted = new int[PERMISSIONS.length];
        login.onRequestPermissionsResult(1, PERMISSIONS, granted);
        // assertSame shows that no further request followed the grant.
        assertSame(askedAgain, shadowOf(login).getLastRequestedPermission());
    }
}
