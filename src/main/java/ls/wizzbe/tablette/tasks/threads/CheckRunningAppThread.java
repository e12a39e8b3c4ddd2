/*
 * Enforces which app may stay in the foreground according to an app mode: 0 free, 1 restrained, 2
 * exam. run() polls in an endless loop with no pause. Each poll gets the foreground package from
 * getCurrentAppPackageName and passes it to checkIfAppIsInWhiteList, which shows a PIN screen for
 * settings or pulls this app back to the front. All state is static and shared: the context, the
 * allow-list, the current mode and the last seen packages. The constructor must run before any
 * static method, because they all use mContext. setModeApp is the single entry for changing mode;
 * it refreshes the notification, the dashboard access and the menu shortcuts, then persists the
 * mode. buildAppsWhiteList adds student-space apps to the same list.
 */
package ls.wizzbe.tablette.tasks.threads;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.gui.component.SystemBarLockerViewGroup;
import ls.wizzbe.tablette.gui.dialogActivity.PinSecurityActivity;
import ls.wizzbe.tablette.gui.dialogActivity.ScreenBroadcastingActivity;
import ls.wizzbe.tablette.utils.PermissionManager;
import ls.wizzbe.tablette.utils.RessourcesUtils;

/**
 * Checks in a loop which process is running and then sends it
 * to checkIfAppIsInWhiteList(String runningProcess)
 */
public class CheckRunningAppThread extends Thread {

    /**
     * Set by the constructor. displayNotification and the PIN intent cast it to Activity, so the
     * context passed in must be an Activity.
     */
    private static Context mContext = null;

    /**
     * Points to the most recently constructed thread; each new instance replaces it.
     */
    private static CheckRunningAppThread INSTANCE;

    private static boolean isExternalDocAppLaunch = false;

    /**
     * Matched exactly with contains(). In modes 0 and 1 an app in this list is never acted on, but
     * in mode 2 it is ignored. setListOfAllowedApp swaps the whole list for the caller's list.
     */
    private static List<String> listOfAllowedApp = new ArrayList<>();

    /**
     * Current mode, written only in setModeApp. checkIfAppIsInWhiteList reads it to choose between
     * the PIN screen (0) and forcing this app forward (1 or 2).
     */
    private static int modeApp = 0;

    private static int lastModeApp = 0;

    /**
     * While true, setModeApp accepts only a switch to mode 0 and ignores requests for 1 or 2.
     */
    private static boolean modeAppForceFree = false;

    private static int modeAppPrior = 0;

    /**
     * Used only on the pre-Lollipop path to tell when the user leaves the Wi-Fi picker screen.
     */
    private static String lastRunningProcessClass = null;

    /**
     * Remembers that the launcher was the last enforced package, so the following "android" poll
     * is tolerated.
     */
    private static String lastPackageNameLauncher = "";
    /**
     * Package seen on the previous enforced poll; the PIN screen opens only when settings differs
     * from it and from this app's package.
     */
    private static String lastPackageName = "";

    private static boolean isSettingPermissionForUserDataInRequest = false;

    /**
     * Each instance adds three fixed packages to the shared allow-list. Duplicates are skipped by
     * addAllowedApp, so building several threads does not grow the list.
     */
    public CheckRunningAppThread(Context context) {
        mContext = context;
        INSTANCE = this;
        addAllowedApp("com.android.packageinstaller");
        addAllowedApp("com.google.android.packageinstaller");
        addAllowedApp("com.thundersoft.ucam");
    }

    public static void addAllowedApp(String packageName) {
        if (!listOfAllowedApp.contains(packageName)) {
            listOfAllowedApp.add(packageName);
        }
    }

    /**
     * Reads the package name files of the applications in the storage.
     * WARNING only installed applications in the student's space are allowed.
     */
    public static void buildAppsWhiteList() {

        try {
            List<File> packageNameAppFilesList = Storage.getAppPackageFilesList(mContext);
            // Each file holds one package name. It is allowed only if that package is installed
            // and the file name matches one of the connected user's applications. An exception
            // stops the scan, but packages already added stay allowed.
            for (File packageNameAppFile : packageNameAppFilesList) {
                String appPackageName = Storage.getFileContent(packageNameAppFile, mContext, "UTF-8");
                if (RessourcesUtils.appInstalledOrNot(appPackageName, mContext)) {
                    if (checkIfAppIsInStudentSpace(packageNameAppFile)) {
                        addAllowedApp(appPackageName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file name minus "-packageAppName.txt" must equal an application id:
     * "42-packageAppName.txt" matches an app whose getId() gives "42". Every app is checked; any
     * match returns true. Needs a connected user.
     */
    private static boolean checkIfAppIsInStudentSpace(File packageNameAppFile) {

        boolean have = false;
        List<ExerciceVO> appWS = AppData.getConnectedUserVo().getApplications();
        for (ExerciceVO app : appWS) {
            if (String.valueOf(app.getId()).equalsIgnoreCase(packageNameAppFile.getName().replace("-packageAppName.txt", ""))) {
                have = true;
            }
        }

        return have;
    }

    /**
     * If the running application is not allowed (or in exam mode), the settings are
     * protected by the PIN in free mode and the app is brought back to the foreground
     * in restrained and exam mode.
     *
     * @param runningProcess - application currently in use
     */
    private static void checkIfAppIsInWhiteList(String runningProcess) {

        if ((runningProcess != null)) {
            // Only a package missing from the allow-list, or any package in exam mode, goes
            // further; this app's own package is never acted on.
            if (!getListOfAllowedApp().contains(runningProcess) || modeApp == 2) {
                if (!runningProcess.equalsIgnoreCase("ls.wizzbe.tablette")) {
                    // The launcher, "android" and "system" are tolerated without action; these
                    // branches only reset the launcher marker.
                    if (runningProcess.equalsIgnoreCase("android") && lastPackageNameLauncher.equalsIgnoreCase("com.android.launcher")) {
                        lastPackageNameLauncher = "";
                    } else if (runningProcess.equalsIgnoreCase("com.android.launcher") && lastPackageNameLauncher.equalsIgnoreCase("")) {
                        lastPackageNameLauncher = "";
                    } else if (runningProcess.equalsIgnoreCase("android")) {
                        lastPackageNameLauncher = "";
                    } else if (runningProcess.equalsIgnoreCase("system")) {
                        lastPackageNameLauncher = "";
                    } else {
                        // In free mode only settings screens are guarded, and only when a
                        // non-empty lock password exists. Other disallowed apps in mode 0 are left
                        // alone.
                        if (modeApp == 0
                                && runningProcess.contains("com.android.settings")
                                && !lastPackageName.equalsIgnoreCase(mContext.getPackageName())
                                && !lastPackageName.equalsIgnoreCase(runningProcess)
                                && ServerVO.getInstance() != null
                                && ServerVO.getInstance().getAppLockPassword() != null
                                && !ServerVO.getInstance().getAppLockPassword().equalsIgnoreCase("")
                                ) {

                            //////////////// PIN IDENT //////////////
                            Intent i = new Intent(((Activity) mContext).getIntent()).setClass(

                                    mContext.getApplicationContext(),

                                    PinSecurityActivity.class);

                            // NEW_TASK is needed because the activity is started from the
                            // application context. The package that triggered the screen is passed
                            // as "appUri".
                            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            i.putExtra("appUri", runningProcess);

                            mContext.getApplicationContext().startActivity(i);

                            //////////////// --------- //////////////
                        } else if (modeApp == 1 || modeApp == 2) { // Mode restrained or exam

                            RessourcesUtils.bringAppToForeGroundIfItsNeeded(mContext);

                        }
                    }
                }
                if (runningProcess.equalsIgnoreCase("com.android.launcher")) {
                    lastPackageNameLauncher = runningProcess;
                }
                // Either branch leaves lastPackageName equal to runningProcess. A settings screen
                // that stays in front therefore triggers the PIN only once.
                if (lastPackageName.equalsIgnoreCase(runningProcess)) {
                    if (!runningProcess.equalsIgnoreCase(mContext.getPackageName())) {
                        lastPackageName = runningProcess;
                    }
                } else {
                    lastPackageName = runningProcess;
                }
            }
        }
    }

    /**
     * Display an app notification that can't be deleted, showing the current app mode.
     * It opens the LoginActivity.
     */
    public static void displayNotification() {

        // Builds on the Activity's current intent, so extras it carries are kept when the
        // notification reopens LoginActivity.
        Intent i = new Intent(((Activity) mContext).getIntent()).setClass(

                mContext.getApplicationContext(),

                LoginActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext.getApplicationContext());

        builder.setContentTitle(mContext.getString(R.string.app_name));
        builder.setContentText(AppData.getAppMode());

        builder.setContentIntent(pendingIntent);
        builder.setTicker(mContext.getString(R.string.app_name) + " " + AppData.getAppMode());

        builder.setSmallIcon(R.drawable.icowizzbe_notification);
        // Ongoing with auto-cancel off, so the user cannot swipe it away.
        builder.setOngoing(true);

        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(false);
        Notification notification = builder.build();

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses notification id 1, so a new call replaces the previous mode notification instead of
        // adding one.
        mNotificationManager.notify(1, notification);

        // Storing the manager also signals to setModeApp that a notification has already been
        // shown.
        AppData.setNotificationManager(mNotificationManager);
    }

    /**
     * Enable/Disable the home and wifi shortcut in status bar
     *
     * @param appMode
     */
    public static void gestionShortcutWifi(int appMode) {
        // Does nothing until LoginActivity and its menu exist. Modes 1 and 2 put the UI settings
        // into secure mode, mode 0 lifts it, and each mode reads its own shortcut flag from
        // ServerVO.
        if (AppData.getLoginActivity() != null && AppData.getLoginActivity().getMenu() != null) {
            switch (appMode) {
                case 0:
                    SystemBarLockerViewGroup.unsetUiSettingsSecureMode(0, AppData.getLoginActivity());
                    setHomeAndWifiShortcutsState(ServerVO.getInstance().isShortcutAvailableModeFree(), appMode);

                    break;

                case 1:
                    SystemBarLockerViewGroup.setUiSettingsSecureMode(0, AppData.getLoginActivity());
                    setHomeAndWifiShortcutsState(ServerVO.getInstance().isShortcutAvailableModeRestrained(), appMode);
                    break;

                case 2:
                    SystemBarLockerViewGroup.setUiSettingsSecureMode(0, AppData.getLoginActivity());
                    setHomeAndWifiShortcutsState(ServerVO.getInstance().isShortcutAvailableModeExam(), appMode);
                    break;

                default:
                    // allow
                    setHomeAndWifiShortcutsState(true, appMode);
                    break;
            }
        }
    }

    public static int getAppMode() {
        return modeApp;
    }

    /**
     * Returns the package judged to be in the foreground, or null when none can be found.
     */
    public static String getCurrentAppPackageName(Context context) {
        String runningProcess = null;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

            // usage stats of the last hour
            Calendar calendar = Calendar.getInstance();
            // Looks back about one hour. Stats are sorted by last use, newest first, so element 0
            // is the most recently used package.
            calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) - 1);
            Calendar calendarWithAddedDate = Calendar.getInstance();

            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_BEST, calendar.getTimeInMillis(), calendarWithAddedDate.getTimeInMillis());
            if (stats != null && stats.size() != 0) {
                // most recently used first
                Collections.sort(stats, new RecentUseComparator());

                runningProcess = stats.get(0).getPackageName();
            }
        } else {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> RunningTask = mActivityManager.getRunningTasks(1);
            if (!RunningTask.isEmpty()) {
                runningProcess = RunningTask.get(0).baseActivity.getPackageName();
                String currentRunningProcessClass = RunningTask.get(0).baseActivity.getClassName();
                // Pre-Lollipop only: if Wi-Fi settings access is allowed, leaving the Wi-Fi picker
                // for any other settings screen brings this app back. This confines settings to
                // that picker.
                if (runningProcess.equalsIgnoreCase("com.android.settings")) {
                    if (AppData.getLoginActivity().isHaveAccesWifiSettings()) {
                        if (lastRunningProcessClass != null && lastRunningProcessClass.equalsIgnoreCase("com.android.settings.wifi.WifiPickerActivity")) {
                            if (!currentRunningProcessClass.equalsIgnoreCase(lastRunningProcessClass)) {
                                RessourcesUtils.bringAppToForeGroundIfItsNeeded(context);
                            }
                        }
                    }
                }
                lastRunningProcessClass = currentRunningProcessClass;
            }
        }

        return runningProcess;

    }

    public static CheckRunningAppThread getInstance() {
        return INSTANCE;
    }

    private static List<String> getListOfAllowedApp() {
        return listOfAllowedApp;
    }

    public static boolean isExternalDocAppLaunch() {
        return isExternalDocAppLaunch;
    }

    public static boolean isModeAppForceFree() {
        return modeAppForceFree;
    }

    public static void setExternalDocAppLaunch(boolean externalDocAppLaunch) {
        isExternalDocAppLaunch = externalDocAppLaunch;
    }

    private static void setHomeAndWifiShortcutsState(final boolean state, final int appMode) {
        // Posted to the UI thread because callers include the polling thread. Item 2 follows
        // state; item 1 is hidden in modes 1 and 2 and shown otherwise.
        AppData.getLoginActivity().runOnUiThread(() -> {

            AppData.getLoginActivity().getMenu().getItem(2).setVisible(state);
            if (appMode == 1 || appMode == 2) {
                AppData.getLoginActivity().getMenu().getItem(1).setVisible(false);
            } else {
                AppData.getLoginActivity().getMenu().getItem(1).setVisible(true);
            }
        });

    }

    public static void setListOfAllowedApp(List<String> allowedApp) {
        listOfAllowedApp = allowedApp;
    }

    /**
     * Toggles dashboard buttons 3, 4 and 5. When access is revoked, it also closes an open
     * exercises list showing manuals, applications or the media library, and any open exercise,
     * with a toast.
     */
    public static void setManuelsAndAppsAcces(boolean acces) {
        if (DashboardActivity.getInstance() != null) {
            DashboardActivity.getInstance().changeBtUniversAcces(3, acces);
            DashboardActivity.getInstance().changeBtUniversAcces(4, acces);
            DashboardActivity.getInstance().changeBtUniversAcces(5, acces);
            if (!acces) {
                if (AppData.getExercicesActivity() != null && (AppData.getContentTypeLoaded() == ContentTypeMediatheque.MyManuels
                        || AppData.getContentTypeLoaded() == ContentTypeMediatheque.Application
                        || AppData.getContentTypeLoaded() == ContentTypeMediatheque.MyMediatheque)) {
                    AppData.getExercicesActivity().finish();
                    if (AppData.getExerciceActivity() != null) {
                        AppData.getExerciceActivity().finish();
                    }
                    AppData.getDashboardActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext, mContext.getString(R.string.toast_force_close_univers_for_exam_mode), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
        }
    }

    /**
     * Runs only when no Marshmallow permission is still pending. A change to a new mode cancels
     * all notifications, sets and saves the label, re-posts the notification and updates access
     * and shortcuts. Only exam mode removes access.
     */
    public static void setModeApp(int mode) { // 0 mode libre, 1 mode restrained, 2 mode exam
        if (!RessourcesUtils.isMarshmallowOrLater() || (RessourcesUtils.isMarshmallowOrLater() && !PermissionManager.needPermissionForMarshmallow(mContext))) {
            if (!modeAppForceFree) {
                if (CheckRunningAppThread.modeApp != mode && mode == 0) {
                    if (AppData.getNotificationManager() != null) {
                        AppData.getNotificationManager().cancelAll();
                    }
                    AppData.setAppMode(mContext.getString(R.string.app_mode_libre));
                    Storage.saveAppMode(mContext);

                    displayNotification();
                    setManuelsAndAppsAcces(true);
                    gestionShortcutWifi(0);

                } else if ((CheckRunningAppThread.modeApp != mode && mode == 1)) {
                    if (AppData.getNotificationManager() != null) {
                        AppData.getNotificationManager().cancelAll();
                    }
                    AppData.setAppMode(mContext.getString(R.string.app_mode_restreint));
                    Storage.saveAppMode(mContext);

                    displayNotification();

                    setManuelsAndAppsAcces(true);

                    gestionShortcutWifi(1);

                } else if ((CheckRunningAppThread.modeApp != mode && mode == 2)) {

                    if (AppData.getNotificationManager() != null) {
                        AppData.getNotificationManager().cancelAll();
                    }
                    AppData.setAppMode(mContext.getString(R.string.app_mode_examen));
                    Storage.saveAppMode(mContext);

                    displayNotification();
                    setManuelsAndAppsAcces(false);

                    gestionShortcutWifi(2);

                }

                // no notification displayed yet: show the free mode one
                if (AppData.getNotificationManager() == null) {
                    if (AppData.getNotificationManager() != null) {
                        AppData.getNotificationManager().cancelAll();
                    }
                    AppData.setAppMode(mContext.getString(R.string.app_mode_libre));
                    displayNotification();
                    setManuelsAndAppsAcces(true);
                    gestionShortcutWifi(0);
                }
                CheckRunningAppThread.modeApp = mode;
            } else {
                // In forced-free mode, only a change to 0 does anything. A request for 1 or 2
                // leaves modeApp unchanged, but it is still saved just below.
                if (CheckRunningAppThread.modeApp != mode && mode == 0) {
                    if (AppData.getNotificationManager() != null) {
                        AppData.getNotificationManager().cancelAll();
                    }
                    AppData.setAppMode(mContext.getString(R.string.app_mode_libre));
                    Storage.saveAppMode(mContext);

                    displayNotification();
                    setManuelsAndAppsAcces(true);
                    gestionShortcutWifi(0);

                    CheckRunningAppThread.modeApp = 0;
                }
            }
            lastModeApp = CheckRunningAppThread.modeApp;
            Storage.saveAppRestrictionMode(mContext);
        }
    }

    public static void setModeAppForceFree(boolean mode) {
        modeAppForceFree = mode;
    }

    @Override
    public void run() {
        // Holds this thread's monitor for its whole life and never exits. Each pass polls
        // immediately after the previous one.
        synchronized (this) {

            while (true) {

                String installedApp = getCurrentAppPackageName(mContext);

                // Keeps the text before the last colon: "com.example.app:remote" becomes
                // "com.example.app".
                if (installedApp != null && installedApp.contains(":")) {
                    installedApp = installedApp.substring(0, installedApp.lastIndexOf(":"));
                }

                // While ScreenBroadcastingActivity reports work in progress, the allow-list is
                // skipped and this app is always brought forward.
                if (ScreenBroadcastingActivity.isExeInProgress()) {
                    RessourcesUtils.bringAppToForeGroundIfItsNeeded(mContext);
                } else {
                    checkIfAppIsInWhiteList(installedApp);
                }
            }
        }
    }

    /**
     * Orders by lastTimeUsed descending: a stat used at 500 sorts before one used at 300, and
     * equal times compare as 0.
     */
    private static class RecentUseComparator implements Comparator<UsageStats> {

        @Override
        public int compare(UsageStats lhs, UsageStats rhs) {
            return (lhs.getLastTimeUsed() > rhs.getLastTimeUsed()) ? -1 : (lhs.getLastTimeUsed() == rhs
                    .getLastTimeUsed()) ? 0 : 1;
        }

    }
}
