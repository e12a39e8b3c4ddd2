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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.gui.dialogActivity.PinSecurityActivity;
import ls.wizzbe.tablette.tasks.receivers.WizzbeDeviceAdminReceiver;
import ls.wizzbe.tablette.tasks.threads.CheckRunningAppThread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Kiosk mode and permissions (issue 16, jobs 1 and 3), from the login screen that starts them. */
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
        static final List<Integer> MOVED = new CopyOnWriteArrayList<>();

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            MOVED.add(taskId);
        }
    }

    @Before
    public void resetApp() {
        FrontTasks.MOVED.clear();
    }

    @Test
    public void appInFrontAsksThePinInFreeModeAndIsSentBackInExamMode() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // A game is in front when the app starts; the PIN is the one the box set, saved with the server settings.
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf(context().getSystemService(UsageStatsManager.class));
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.exemple.jeu").setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());
        UsageStats settings = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.android.settings").setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now - 2000).build();
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, settings);
        editJson(new File(context().getExternalCacheDir(), ".wizzbe/servers.json"), "appLockPassword", "4321");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Then the settings are opened (their last use moves, the watching thread reads it at once).
        ReflectionHelpers.setField(settings, "mLastTimeUsed", now);
        Intent pin = waitForStart(PinSecurityActivity.class);
        assertEquals("com.android.settings", pin.getStringExtra("appUri"));
        assertTrue(FrontTasks.MOVED.isEmpty());

        CheckRunningAppThread.setModeApp(2);
        waitFor("the app brought back", () -> FrontTasks.MOVED.contains(login.getTaskId()));
        String exam = login.getString(R.string.app_mode_examen);
        boolean shown = false;
        for (Notification notification : shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications()) {
            shown |= exam.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(shown);
    }

    @Test
    public void refusedPermissionsAreAskedAgain() {
        // The rights asked before these: device administration and the overlay (usage access and system settings are allowed).
        shadowOf(context().getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context(), WizzbeDeviceAdminReceiver.class));
        ShadowSettings.setCanDrawOverlays(true);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);

        int[] refused = new int[PERMISSIONS.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        login.onRequestPermissionsResult(1, PERMISSIONS, refused);
        ShadowActivity.PermissionsRequest askedAgain = shadowOf(login).getLastRequestedPermission();
        assertNotSame(asked, askedAgain);
        assertArrayEquals(PERMISSIONS, askedAgain.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        login.onRequestPermissionsResult(1, PERMISSIONS, granted);
        assertSame(askedAgain, shadowOf(login).getLastRequestedPermission());
    }
}
