/*
 * Drives the device's login screen: it builds the form, starts background work (server list
 * loading, a running-app checker thread and server broadcast detection), checks that a newer app
 * build is installed, and then signs the user in through ServerLoginTask. Much of the state is
 * shared through static singletons (AppData, ServerVO, EquipementVO), and other tasks call back
 * into the public methods here (setServers, showLoginError, loginSuccess, setIdEquipmentLabel,
 * setConnectionStatusNotification) from outside the UI thread. Those callbacks hop onto the UI
 * thread with runOnUiThread before touching views. A successful login saves the server and user
 * data, flushes any queued tracking and production data, and opens DashboardActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import selbevan.ls.wifimanagerlib.WifiManagerActivity;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.EquipementVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.bo.lists.UserList;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.gui.component.SystemBarLockerViewGroup;
import ls.wizzbe.tablette.gui.dialogActivity.SecuritySettingActivity;
import ls.wizzbe.tablette.tasks.CheckServerReachabilityTask;
import ls.wizzbe.tablette.tasks.DownloadKidsConnexionTask;
import ls.wizzbe.tablette.tasks.LoadServersTask;
import ls.wizzbe.tablette.tasks.ServerLoginTask;
import ls.wizzbe.tablette.tasks.receivers.ScreenUnlockReceiver;
import ls.wizzbe.tablette.tasks.receivers.WakeUpDeviceReceiver;
import ls.wizzbe.tablette.tasks.receivers.WifiStateChanged;
import ls.wizzbe.tablette.tasks.receivers.WizzbeDeviceAdminReceiver;
import ls.wizzbe.tablette.tasks.senders.SendProductionTask;
import ls.wizzbe.tablette.tasks.senders.SendTrackingTask;
import ls.wizzbe.tablette.tasks.threads.AutoDetectWizzbeBoxThread;
import ls.wizzbe.tablette.tasks.threads.CheckRunningAppThread;
import ls.wizzbe.tablette.utils.DataException;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.PermissionManager;
import ls.wizzbe.tablette.utils.RessourcesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via login/password.
 */
public class LoginActivity extends Activity {

    /*
     * =========================================================================
     * VARIABLES
     * =========================================================================
     */

    private static String preFixIdEqpt;
    /**
     * Both label prefixes are format strings read from resources in onCreate. They are static
     * because the static updateIdEquipmentLabel formats with them; the internal one is appended
     * only when EquipementVO reports a non-empty internal identifier.
     */
    private static String preFixIdEqptInterne;
    /**
     * Its checked state decides two things: onResume keeps the typed password rather than clearing
     * it, and loginSuccess stores the password in ServerVO.
     */
    private CheckBox cbSavePassword;

    /**
     * Non-null while a login task is assigned; attemptLogin returns early in that case, so
     * repeated clicks or Enter presses do not start a second task. showProgressLogin resets it to
     * null, and it is called from both the error path and the success path.
     */
    private ServerLoginTask authTask = null;

    // UI references.
    public EditText edUserPassword;
    /**
     * Besides starting a login, its window token is used each time the soft keyboard is hidden
     * before a login attempt.
     */
    private Button btnConnect;
    private TextView tvLoginStatusMessage;
    public EditText edUserLogin;
    private View vLoginStatus;
    private View vLoginForm;
    /**
     * Stays null until onCreateOptionsMenu runs, so every loop that enables or disables items
     * checks it first.
     */
    public Menu menu;

    /**
     * Static so that updateIdEquipmentLabel can reach the view without an instance; it points at
     * the view of the last LoginActivity created.
     */
    private static TextView tvIdEquipment;

    /**
     * Alias of this, passed to helpers from lambdas and background code paths.
     */
    private final LoginActivity loginActivity = this;

    /**
     * Replaced by a new detection thread on each launchBroadCastDetection call; the getter returns
     * the most recent one.
     */
    private AutoDetectWizzbeBoxThread autoDetectWizzbeBoxThread;

    /**
     * Both receivers are registered in onCreate and must be unregistered in onDestroy, so their
     * references are kept here.
     */
    private BroadcastReceiver mReceiverWakeUp;
    private BroadcastReceiver mReceiverUnlock;
    /**
     * Acquired in onCreate and released in onDestroy, so Wi-Fi stays up for the whole life of this
     * screen.
     */
    private WifiManager.WifiLock wifiLock;

    /**
     * Set when the Wi-Fi settings screen is opened from the menu, so that the next onResume reruns
     * server detection once and then clears it.
     */
    private boolean haveAccesWifiSettings = false;

    private View vFreeModeForceNotification;
    private TextView tvConnectionStatusNotification;
    private View vConnectionStatusNotification;
    private ImageView imConnectionStatusNotification;

    /**
     * Started in onCreate and interrupted in onStop.
     */
    private CheckRunningAppThread checkRunningAppThread;
    private static final int ACTIVATION_REQUEST = 47; // identifiant demande d'activation / soumission.
    public static final String PREFS_NAME = "PREFS_NAME";
    private BroadcastReceiver mLifeCycleOverviewReceiver;

    /**
     * Cached by applyLoginSuffix and read again inside the text watcher each time the text
     * changes, so the watcher always uses the latest suffix from ServerVO.
     */
    private String loginSuffix = null;
    /**
     * Kept so the suffix watcher is attached only once, even when setSuffixLogin is called again
     * after each detection.
     */
    private TextWatcher textWatcherLogin = null;

    /*
     * =========================================================================
     * COMPONENT EVENTS
     * =========================================================================
     */

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lockout if the app is the main. The main app is this app which is a
        // launcher.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // When the activity is brought to the front (the home-screen shortcut from
            // installShortCut sets that flag) but is not the root of its task, this copy closes
            // itself. The existing instance then stays the only login screen in the stack.
            if (!isTaskRoot()) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_login);
        // AppData holds the current view and context so that helpers such as MessageDispatcher can
        // show UI without a reference to this activity.
        AppData.setSelectedView(getWindow().getDecorView().getRootView());
        AppData.setCurrentContext(this);

        this.setTitle("");

        // Set up the login form.
        vLoginForm = findViewById(R.id.login_form);
        vLoginStatus = findViewById(R.id.login_status);
        vFreeModeForceNotification = findViewById(R.id.login_free_mode_force_notification);
        vConnectionStatusNotification = findViewById(R.id.login_connection_status_notification);
        tvConnectionStatusNotification = (TextView) findViewById(R.id.login_connection_status_notification_textview);
        imConnectionStatusNotification = (ImageView) findViewById(R.id.login_connection_status_notification_ic_status);

        // The formatted version string is shown in the header and also stored in AppData. A
        // missing package only logs the error, and the label keeps its layout default.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            TextView tvNumWizzbeVersion = (TextView) findViewById(R.id.login_num_version_android);
            // Mise à jour de la version de l'application dans le header de la page login.
            tvNumWizzbeVersion.setText(String.format(getString(R.string.login_wizzbe_version), pInfo.versionName));
            AppData.setVersionName(String.format(getString(R.string.login_wizzbe_version), pInfo.versionName));
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.NameNotFoundException, PlaceLogEnum.Login, this, e);
        }

        TextView view = (TextView) findViewById(R.id.login_loading_image_message_status_login);
        // Mise à jour du label de la progressBar en One shot.
        view.setText(getString(R.string.login_loading_app));

        edUserLogin = (EditText) findViewById(R.id.login_username);
        edUserPassword = (EditText) findViewById(R.id.login_userpassword);
        // Lets the eye icon on the right of the password field toggle the text between hidden and
        // visible; see onPasswordTouch.
        setEdUserPasswordShowPassEvent();

        tvIdEquipment = (TextView) findViewById(R.id.login_num_equipment);
        // Read here, before any detection callback can call updateIdEquipmentLabel, because that
        // method formats with these strings.
        preFixIdEqpt = getString(R.string.login_id_equipment);
        preFixIdEqptInterne = getString(R.string.login_id_equipment_interne);

        // Set EditText to listen the click of ENTER button on virtual keyboard
        edUserPassword.setOnKeyListener(this::onEnterKeyPressed);

        tvLoginStatusMessage = (TextView) findViewById(R.id.login_status_message);
        btnConnect = ((Button) findViewById(R.id.login_sign_in_button));
        // The Enter key listener and this click listener both end in attemptLogin(null), so the
        // two entry points validate input the same way.
        btnConnect.setOnClickListener(this::onSignInClick);

        cbSavePassword = (CheckBox) findViewById(R.id.login_password_save_cb);
        cbSavePassword.setOnCheckedChangeListener(this::onSavePasswordCheckedChanged);

        AppData.setSelectedView(getWindow().getDecorView()
                .getRootView());
        // Initialisation de POSTSENDPROD à false en attente.
        AppData.setPostSendProdState(false);

        // Registered early so static callers such as setIdEquipmentLabel can find this activity
        // while the background work started below is still running.
        AppData.setLoginActivity(this);

        // Le mode Libre est initialisé par défaut.
        AppData.setAppMode(getString(R.string.app_mode_libre));
        // Replaces the default handler for every thread in the process, so crashes in the
        // background tasks started here are also sent to ErrorHandler.
        Thread.setDefaultUncaughtExceptionHandler(this::onUncaughtException);

        AppData.setAppAlreadyDisplay(true);
        // The app-mode flags the checker thread keeps (forced free mode, Wi-Fi shortcut handling)
        // are read later in onResume and activateDeviceAdmin.
        checkRunningAppThread = new CheckRunningAppThread(this);
        checkRunningAppThread.start();

        // Loads the known servers before detection starts; the delayed detection below then runs
        // against that list.
        new LoadServersTask(this).loadServerList();

        AppData.setLoginActivity(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            MessageDispatcher.showThreadDetectServeur(loginActivity);
        else
            MessageDispatcher.showThreadDetectServeur(this);

        // Detection starts 4000 ms after creation, on the main looper, which leaves the server
        // list and UI time to finish setting up first.
        new Handler().postDelayed(this::runBroadcastDetectionOnStart, 4000);

        // Définition du mode (libre/eval/restric) à afficher. Par défaut à libre.
        // Si restrict, on charge les packages à bloquer
        if (ServerVO.getInstance().getModeAppManage() == 2)
            Storage.loadAppRestrictionMode(getApplicationContext());
        else
            CheckRunningAppThread.setModeApp(0);

        // Clean du dossier tmp de l'appli.
        Storage.cleanTmpDir(this);

        // Enregistrement des broadcastReceivers
        registerWizzbeReceiver();

        // Prise en compte d'une demande pour garder le wifi connecté quand l'écran n'est pas allumé.
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The high-performance lock mode exists only from API 12 onward, so older systems fall
        // back to the full mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.vbyantsip.wifi");
        } else {
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "com.vbyantsip.wifi");
        }
        if (wifiLock != null) {
            // Without reference counting, the single release() in onDestroy frees the lock however
            // many times acquire was called.
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        }

        // Si Acer A3-A30 ou HP, cacher la barre des UI pour afficher la webview en fullscreen, notamment pour le mode kiosk des HP
        if (EquipementVO.isDeviceAcer_A3_A30() || EquipementVO.isDeviceHp()) {
            // Only for the device models EquipementVO identifies: the system UI is hidden so that
            // web content can fill the screen.
            SystemBarLockerViewGroup.setUiSettingsSecureMode(1, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);

        // Kept so that login, error and detection code can enable or disable items; index 3 is
        // handled on its own by disableThirdMenuItemTemporarily.
        this.menu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item returns true to consume the selection; unknown ids return false so the
        // framework can handle them.
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this,
                        SecuritySettingActivity.class));
                return true;
            case R.id.action_change_connection_mode:
                // An updated app can switch to the image-based login, provided a saved connection
                // image exists or the device is online. Otherwise error 110 is shown through
                // showLoginError.
                if (AppData.isApplicationIsUpdate()) {
                    // Vérification si une image de connexion est en local  pour pouvoir changer de mode
                    if (!(new File(Storage.getCheminSaveImageConnexion(this)).exists()) && !RessourcesUtils.isOnline(this)) {
                        showLoginError(new DataException(110, "no data and no connection"));
                    } else {
                        // Hide keyboard
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(btnConnect.getWindowToken(), 0);
                        // Display the login image
                        showConnexionImageView();
                    }
                    return true;
                } else {
                    // When the app is not up to date, attemptLogin goes straight to
                    // appUpdateProcess instead of logging in.
                    attemptLogin(null);
                    return true;
                }
            case R.id.action_home:
                final PackageManager packageManager = getPackageManager();
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);

                // Launches the first home activity, in query order, that starts without throwing.
                // The method returns true even when none can be started.
                final List<ResolveInfo> homeActivities = packageManager.queryIntentActivities(intent, 0);
                if (homeActivities != null) {
                    for (final ResolveInfo resolveInfo : homeActivities) {
                        try {
                            final Intent iStartApp = new Intent(Intent.ACTION_MAIN);
                            iStartApp.addCategory(Intent.CATEGORY_HOME);
                            iStartApp.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                            startActivity(iStartApp);
                            return true;
                        } catch (final Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
                return true;
            case R.id.action_wifi:
                Intent wifiSettings = new Intent(this, WifiManagerActivity.class);
                // Envoie du paramètre d'onglet wifi dans l'activité des réglages wifi.
                wifiSettings.putExtra("isOpenWifiLock", ServerVO.getInstance().getLockOpenWifi());
                // Set before the activity starts, so the next onResume sees the flag and reruns
                // detection.
                haveAccesWifiSettings = true;
                startActivity(wifiSettings);
                return true;
            case R.id.action_refresh:
                // Lets the Wi-Fi receiver try to apply the proxy again before a fresh detection
                // run.
                WifiStateChanged.setStopTryingApplyProxy(false);
                // Lancement du broadcast detection.
                MessageDispatcher.showThreadDetectServeur(this);
                launchBroadCastDetection();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Lets other parts of the app know this screen is no longer in the foreground; onResume
        // sets the flag back to true.
        AppData.setAppAlreadyDisplay(false);
    }

    @Override
    public void onResume() {
        try {

            // Unless the save box is checked, the password typed before leaving is wiped on every
            // return.
            if (!cbSavePassword.isChecked()) {
                edUserPassword.setText("");
            }

            // Récupération des droits admins
            activateDeviceAdmin();

            AppData.setCurrentContext(this);
            AppData.setSelectedView(getWindow().getDecorView().getRootView());
            AppData.setAppAlreadyDisplay(true);
            // Coming back to the login screen always clears the signed-in user.
            AppData.setConnectedUser(null);
            // Réinitialisation de l'index selected pour le document à affiché.
            AppData.setSelectedIndexTypeDocument(0);

            // Gestion de l'affichage du header libre
            if (CheckRunningAppThread.isModeAppForceFree())
                vFreeModeForceNotification.setVisibility(View.VISIBLE);
            else
                vFreeModeForceNotification.setVisibility(View.GONE);

            // Test si la version est à jour afin d'afficher les champs de login ou non.
            if (!(AppData.isApplicationIsUpdate())) {
                // A build that is not up to date starts the install or download flow on each
                // resume until AppData reports it current.
                appUpdateProcess();
            }

            // Enrollment is closed once this screen is back in front; attemptLogin opens it when
            // the device still needs enrolling.
            if (AppData.getEnrollmentActivity() != null)
                AppData.getEnrollmentActivity().finish();

            // Gestion du redémarrage si une connexion a été passée.
            if (haveAccesWifiSettings) {
                // Runs once after a return from the Wi-Fi settings screen, because the network may
                // have changed there.
                MessageDispatcher.showThreadDetectServeur(this);
                launchBroadCastDetection();
                haveAccesWifiSettings = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after the try block, so the superclass resume still happens when any step above
        // throws.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Released before the receivers go away; with reference counting off, one release is
        // enough.
        if (wifiLock != null) {
            wifiLock.release();
        }
        // Gestion de l'unregisterReceiver et relance si carte HP.
        unregisterWizzbeReceiver();
        // On the device models EquipementVO flags, the app relaunches itself after this screen is
        // destroyed.
        if (EquipementVO.isDeviceHp()) {
            RessourcesUtils.forceRelaunchApp(this);
        }
        super.onDestroy();
    }

    @Override
    // Le bouton retour est désactivé.
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        // Stops the running-app checker whenever the screen is no longer visible; onCreate is the
        // only place shown here that starts it.
        checkRunningAppThread.interrupt();
        super.onStop();
    }

    /*
     * =========================================================================
     * ACTIVITY LOGIC
     * =========================================================================
     */

    /**
     * Activation permission maritme si nécessaire. + AccesUsage
     */
    private void activateDeviceAdmin() {
        // Skipped entirely when the build display string starts with the literal prefix checked
        // here. Since onResume calls this each time, each pass handles only the first missing item
        // of the chain: device admin, usage stats, system-settings write, overlay, then runtime
        // permissions.
        if (!Build.DISPLAY.startsWith("SQOOL")) {
            DevicePolicyManager mDPM;
            mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName mDeviceManagerComponent = new ComponentName(this,
                    WizzbeDeviceAdminReceiver.class);

            // Device admin is needed before any other permission is asked for.
            boolean isAdmin = mDPM.isAdminActive(mDeviceManagerComponent);
            // activation permission maritime
            if (!isAdmin) {
                Intent intent = new Intent(
                        DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        mDeviceManagerComponent);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        getString(R.string.login_activate_wizzbe_as_admin));
                // The request code ACTIVATION_REQUEST tags the result of this admin request.
                startActivityForResult(intent, ACTIVATION_REQUEST);
            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                    && PermissionManager.isPermissionNeededForDataUsing(this)) {
                // Demande à l'utilisateur de pouvoir accèder aux statitistique d'utilisation.
                MessageDispatcher.showNeedToActivateWizzbeAccesUsageStats(this);
            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Activation écrituring systeme gestion thread (M)
                if (!PermissionManager.checkSystemWritePermission(this)) {
                    // Permission d'écriture des réglages systeme.
                    MessageDispatcher.showNeedToActivateWizzbeSystemProperty(this);
                } else if (!PermissionManager.checkSystemSuperpositionPermission(this)) {
                    // Permission superposition.
                    MessageDispatcher.showNeedToActivateWizzbeSuperpositionProperty(this);
                } else {
                    // Affichage du bouton Wifi.
                    CheckRunningAppThread.gestionShortcutWifi(CheckRunningAppThread.getAppMode());
                    // The notification is shown only when runtime permissions still had to be
                    // requested.
                    if (PermissionManager.needPermissionForMarshmallow(this)) {
                        PermissionManager.activateLollipopPermission(this);
                        // Permet de n'afficher qu'une fois la notification au démarrage de l'application.
                        CheckRunningAppThread.displayNotification();
                    }
                }
            }
        }
    }

    void downloadLastVersionIfOnline() {
        // Runs on the thread made by downloadLastUpdate, so the connectivity and reachability
        // checks and the download stay off the UI thread. When offline or the server cannot be
        // reached, nothing happens.
        if (RessourcesUtils.isOnline(loginActivity) && WebRequest.serverIsReachable(loginActivity)) {
            WebRequest.downloadApkLastVersion(getApplicationContext(), AppData.getLastVersionProduct(), loginActivity);
        }
    }

    void disableThirdMenuItemTemporarily() {
        // Skipped when the menu has not been created yet. The item at index 3 comes back after
        // 10000 ms through enableThirdMenuItem.
        if (menu != null) {
            // Désactivation temporaire du quatrième élément du menu.
            menu.getItem(3).setEnabled(false);
            // The delayed re-enable is posted only when the menu exists, which is why
            // enableThirdMenuItem does not check for null.
            new Handler().postDelayed(this::enableThirdMenuItem, 10000);
        }
    }

    private void setBroadcastDetectionInProgress() {
        // Detection is started from background callers too, so the menu change is posted to the UI
        // thread.
        runOnUiThread(this::disableThirdMenuItemTemporarily);
    }

    public void appUpdateProcess() {
        // An empty last-version string means no newer build is known, so nothing is done.
        // Otherwise the saved APK is installed when valid, deleted with an error message when
        // invalid, or downloaded when missing.
        if (!AppData.getLastVersionProduct().equalsIgnoreCase("")) {
            SystemBarLockerViewGroup.setUiSettingsSecureMode(0, this);
            // Si le dossier existe
            if (new File(Storage.getCheminSaveLastAppVersion(getApplicationContext(), AppData.getLastVersionProduct())).exists()) {
                // Si l'apk est valide
                if (RessourcesUtils.isApkValid(Storage.getCheminSaveLastAppVersion(getApplicationContext(), AppData.getLastVersionProduct()), getApplicationContext()))
                    // Installation de l'apk
                    RessourcesUtils.installApp(Storage.getCheminSaveLastAppVersion(getApplicationContext(), AppData.getLastVersionProduct()), getApplicationContext());
                else {
                    // The invalid file is deleted so the next pass downloads it again instead of
                    // failing on the same APK.
                    Storage.deleteIfNeededApkUpdateFile(this, AppData.getLastVersionProduct());
                    MessageDispatcher.showProblemUpdateWizzbe(this);
                }
            } else
                // Sinon le télécharger
                downloadLastUpdate();
        }
    }

    public void setConnectionStatusNotification(boolean connected) {
        // The displayed state is read from ServerVO inside updateConnectionStatusNotification; the
        // work is posted to the UI thread because callers may run elsewhere.
        runOnUiThread(this::updateConnectionStatusNotification);
    }

    /**
     * Permet de connecter l'utilisateur : récéption du refcontrat et récupération des paramètres de notabba (refcontrat + autre)
     */
    private void attemptLogin(UserVO userVO) {

        // Cas impossible normalement
        if (!AppData.isApplicationIsUpdate()) {
            // An out-of-date build never reaches the login task; it restarts the update flow
            // instead.
            appUpdateProcess();
        } else {
            // A device that still needs enrolling is sent to EnrollmentActivity, and no login is
            // tried.
            if (EquipementVO.getInstance().isNeedToBeEnroled()) {

                Intent intent = new Intent(this, EnrollmentActivity.class);
                startActivity(intent);
            } else {

                // Once the app is current, any leftover update APK for the last known version is
                // removed.
                Storage.deleteIfNeededApkUpdateFile(this, AppData.getLastVersionProduct());
                // Assure l'instanciation du ServerVO.
                ServerVO.getInstance();

                // Désactivation du menu pendant la connexion.
                if (menu != null) {
                    // Every menu item is disabled during the attempt; showLoginError and
                    // loginSuccess turn them back on.
                    for (int i = 0; i < menu.size(); i++) {
                        menu.getItem(i).setEnabled(false);
                    }
                }

                // A login task is already assigned, so this attempt stops here.
                if (authTask != null) {
                    return;
                }

                // Reset errors.
                btnConnect.setError(null);
                edUserLogin.setError(null);
                edUserPassword.setError(null);

                // A null userVO means the form values are used; otherwise the login comes from a
                // known user and skips form validation and the progress display.
                if (userVO == null) {
                    // Cas classique attempt login en offline ou connecté
                    // Store values at the time of the login attempt.
                    String userLogin = edUserLogin.getText().toString();
                    String userPassword = edUserPassword.getText().toString();

                    // Only an empty login cancels the attempt; an empty password is still sent to
                    // the server.
                    boolean cancel = false;

                    // Check for a non-empty login.
                    if (TextUtils.isEmpty(userLogin)) {
                        edUserLogin
                                .setError(getString(R.string.login_error_field_login_required));
                        cancel = true;
                    }

                    if (!cancel) {
                        // save SMB password value
                        UserVO.setSmbPassword(userPassword);

                        // showProgressLogin(true) also sets authTask to null, so the task must be
                        // created after it, as done here, to keep the guard above in force.
                        tvLoginStatusMessage.setText(R.string.login_progress_signing_in);
                        showProgressLogin(true);
                        // The last argument tells the task whether the credentials come from a
                        // known UserVO (true) or from the form (false).
                        authTask = new ServerLoginTask(this,
                                edUserLogin.getText().toString(), edUserPassword
                                .getText().toString(), false);
                        authTask.execute((Void) null);
                    } else if (menu != null) {
                        for (int i = 0; i < menu.size(); i++) {
                            menu.getItem(i).setEnabled(true);
                        }
                    }
                } else {
                    // This path does not call showProgressLogin, so the form stays visible while
                    // the task runs.
                    authTask = new ServerLoginTask(this,
                            userVO.getUserLogin(), userVO
                            .getUserPassword(), true);
                    authTask.execute((Void) null);
                }
            }
        }
    }

    public void launchBroadCastDetection() {
        // Each call makes a new detection object; setServers is the callback that applies the
        // detected server to this screen.
        autoDetectWizzbeBoxThread = new AutoDetectWizzbeBoxThread(this);
        autoDetectWizzbeBoxThread.execute();
        setBroadcastDetectionInProgress();
    }

    /**
     * Permet d'afficher l'erreur de login si besoin. Gestion de l'aspect des menu si besoin. Enlève la barre de
     * progression login.
     * @param e Erreur de la connexion du ServerLoginTask
     */
    public void showLoginError(Exception e) {

        // Show menu (refresh, connexion mode, about)
        if (menu != null) {
            // Turns back on the items that attemptLogin or showConnexionImageView disabled.
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setEnabled(true);
            }
        }
        // The inputs layout is hidden by showConnexionImageView, so an error shown after the image
        // flow brings the fields back.
        findViewById(R.id.login_inputs_layout).setVisibility(View.VISIBLE);
        // The login failed if we get here
        showProgressLogin(false);

        // msg labels the dialog's dismiss button, and messageId, despite its name, holds the
        // message text itself.
        String msg = getString(R.string.login_action_change_infos);
        String messageId = "";

        // Known codes map to resource strings; for example code 104 (sent by
        // showConnexionImageView) shows login_error_server_not_available. Codes with no case, such
        // as 106, fall to the default and show the exception message.
        if (e instanceof DataException) {

            switch (((DataException) e).getCode()) {
                case 100:
                    messageId = getString(R.string.login_error_wrong_credentials);
                    break;
                case 101:
                    messageId = getString(R.string.login_error_already_connected);
                    break;
                case 102:
                    messageId = getString(R.string.login_error_no_more_licences);
                    break;
                case 103:
                    messageId = getString(R.string.login_error_no_licence_available);
                    break;
                case 104:
                    messageId = getString(R.string.login_error_server_not_available);
                    break;
                case 105:
                    messageId = getString(R.string.login_error_device_not_allow);
                    break;
                case 107:
                    messageId = getString(R.string.login_error_licence_problem);
                    break;
                case 108:
                    messageId = getString(R.string.login_error_hack_detected);
                    break;
                case 109:
                    messageId = getString(R.string.login_error_evaluation_expired);
                    break;
                case 110:
                    messageId = getString(R.string.login_error_server_not_available_and_no_data_image_connection);
                    break;
                case 111:
                    messageId = getString(R.string.login_error_server_no_group_available);
                    break;
                case 112:
                    // Code 112 is the only case that also changes the button label, to the close
                    // variant.
                    messageId = e.getMessage();
                    msg = getString(R.string.login_action_change_infos_close);
                    break;
                default:
                    messageId = e.getMessage();
                    break;
            }
        } else {
            // Any other exception type, for example a network exception from the task, is reported
            // as the server being unavailable.
            messageId = getString(R.string.login_error_server_not_available);
        }

        // Définition du builder de l'alert dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Définition du message à afficher à l'utilisateur.
        builder.setMessage(messageId)
                .setTitle(getString(R.string.preference_server_libelle_defaultvalue))
                .setNegativeButton(msg, null);
        // Closes the image-based login screen, if it is open, so the dialog appears over this
        // screen.
        if (AppData.getImageLoginActivity() != null)
            AppData.getImageLoginActivity().finish();

        builder.show();

    }

    /**
     * Shows the progress UI and hides the login form.
     */
    public void showProgressLogin(final boolean show) {

        // Resetting authTask here is what allows the next login attempt after either an error or a
        // success.
        authTask = null;

        int shortAnimTime = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // Both views are made visible before animating so the fade between them can be seen; each
        // end listener then sets the final visibility.
        vLoginStatus.setVisibility(View.VISIBLE);
        vLoginStatus.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // With show true, the status view ends VISIBLE at alpha 1 and the form
                        // ends GONE at alpha 0, and the reverse for false.
                        vLoginStatus.setVisibility(show ? View.VISIBLE
                                : View.GONE);
                    }
                });

        vLoginForm.setVisibility(View.VISIBLE);
        vLoginForm.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        vLoginForm.setVisibility(show ? View.GONE
                                : View.VISIBLE);
                    }
                });
    }

    private void showConnexionImageView() {
        // Test si cam connecté ou non
        Boolean checkServerDisponible = false;
        // get() blocks the calling thread, here the UI thread, for up to 15000 ms. On
        // interruption, failure or timeout the error is reported and checkServerDisponible stays
        // false.
        try {
            checkServerDisponible = new CheckServerReachabilityTask(this)
                    .execute((Void) null).get(15000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.InterruptedException, PlaceLogEnum.Login, this, e);
        } catch (ExecutionException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.ExecutionException, PlaceLogEnum.Login, this, e);
        } catch (TimeoutException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.TimeoutException, PlaceLogEnum.Login, this, e);
        }

        // The error is raised only when the device is online and the server still did not answer.
        // Offline, the flow goes on with the connection images, which the menu check already
        // required to exist locally.
        if (RessourcesUtils.isOnline(this) && !checkServerDisponible) {
            showLoginError(new DataException(104, "server not available"));
        } else {

            // Disable menu (refresh, connexion mode, about)
            if (menu != null) {
                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setEnabled(false);
                }
            }
            // Hide fields
            findViewById(R.id.login_inputs_layout).setVisibility(View.INVISIBLE);

            // Get the images and run logic to know connexion mode
            new DownloadKidsConnexionTask(this).execute((Void) null);
        }
    }

    void updateConnectionStatusNotification() {
        // Reset visibilité de la vue.
        vConnectionStatusNotification.setVisibility(View.VISIBLE);
        // Three states are shown: cloud, disconnected, or connected to a local server. Each state
        // dismisses the pending dialog about switching to the opposite state.
        if (ServerVO.getInstance() != null) {
            // Si la boxe est en cloud.
            if (ServerVO.getInstance().isOnCloud()) {
                // Le cancel des messages de login n'est pas fait dans checkRunningApp car il y a un problème pour avoir accès au builder ds un
                // singleton.
                MessageDispatcher.dismissChangeServToDisconnected();
                tvConnectionStatusNotification.setText(getString(R.string.connection_mode_connected));
                imConnectionStatusNotification.setImageResource(R.drawable.ic_connection_cloud);
                // Console trace of the state that was picked; the same pattern is used in the two
                // other branches.
                System.out.println("CLOUD MODE");
            }
            // Si la boxe n'est pas connecté au serveur.
            else if (ServerVO.getInstance().isDisconnectedMode()) {
                MessageDispatcher.dismissChangeServToCloud();
                tvConnectionStatusNotification.setText(getString(R.string.connection_mode_disctonnected));
                imConnectionStatusNotification.setImageResource(R.drawable.ic_connection_disconnected);
                System.out.println("DISCONNECTED MODE");
            } else {
                MessageDispatcher.dismissChangeServToDisconnected();
                MessageDispatcher.dismissChangeServToCloud();
                tvConnectionStatusNotification.setText(getString(R.string.connection_mode_connected));
                imConnectionStatusNotification.setImageResource(R.drawable.ic_connection_server);
                System.out.println("CONNECTED MODE");
            }
        } else {
            tvConnectionStatusNotification.setText(getString(R.string.connection_mode_disctonnected));
            imConnectionStatusNotification.setImageResource(R.drawable.ic_connection_disconnected);
            System.out.println("DISCONNECTED MODE");
        }

    }

    public AutoDetectWizzbeBoxThread getAutoDetectWizzbeBoxThread() {
        return autoDetectWizzbeBoxThread;
    }

    /**
     * Runs on the UI thread after setServers. It puts the last login back in the field, and
     * setSuffixLogin then appends the server's suffix if one exists.
     */
    void restoreLastLoginState() {

        // Remise du dernier login en place.
        if (ServerVO.getInstance().getLastLogin() != null) {
            final String lastLogin = ServerVO.getInstance().getLastLogin();
            edUserLogin.setText(lastLogin);
            // Needed after restoring the text, because the restored login may lack the suffix.
            setSuffixLogin();
        }
        // Remise de la dernière config à false comme demandée.
        ServerVO.getInstance().setLoginPasswordSave(
                ServerVO.getInstance().isLoginPasswordSave(), false);
        CheckRunningAppThread.gestionShortcutWifi(CheckRunningAppThread.getAppMode());
    }

    boolean onEnterKeyPressed(View view, int keyCode, KeyEvent event) {
        // Only the key-down event of Enter triggers a login, so the matching key-up does not start
        // a second attempt; returning true consumes the event.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            // Hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(btnConnect.getWindowToken(), 0);

            // Log in
            attemptLogin(null);
            return true;
        }
        return false;
    }

    /**
     * Gestion de l'affichage du mot de passe en texte clair ou non.
     */
    private void setEdUserPasswordShowPassEvent() {
        edUserPassword.setOnTouchListener(this::onPasswordTouch);
    }

    /**
     * Order matters: the user and server data are saved first, then queued tracking and production
     * data are flushed, and only then is the dashboard opened and this screen's progress view and
     * menu reset.
     */
    public void loginSuccess(UserVO userVO) {
        UserList.getInstance().addUserToList(userVO);

        final ServerVO currentServer = ServerVO.getInstance();
        // save the last login
        currentServer.setLastLogin(userVO.getUserLogin());
        // The password is stored Base64-encoded only when the save box is checked;
        // refreshPasswordSaveDisplay decodes it with UTF-8 when restoring.
        if (cbSavePassword.isChecked())
            currentServer.setLastPassword(Base64.encodeToString(edUserPassword.getText().toString().getBytes(), Base64.DEFAULT));
        currentServer.setLastConnexion(new Date());
        // Both the server settings, including the last login, and the user list are written to
        // storage before any network sending starts.
        Storage.saveServer(this);
        Storage.saveUsers(this);

        // ---------------------------------------------------------------------------------------------------------------
        // Vérification de la prsence de tracking non envoyé pour la connexion.
        // ---------------------------------------------------------------------------------------------------------------

        if ((new File(Storage.getWaitingTrackingDirPath(this))).exists()) {
            // Saved tracking is loaded from storage first and sent only when the device is online;
            // otherwise it stays on disk for a later login.
            Storage.getSavedTracking(this);
            if (RessourcesUtils.isOnline(this)) {
                try {
                    trackingWaitSendGestion();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.JSONException, PlaceLogEnum.Login, this, e);
                }
            }
        }

        // ---------------------------------------------------------------------------------------------------------------
        // Vérification de la présence de production non envoyé.
        // ---------------------------------------------------------------------------------------------------------------
        if ((new File(Storage.getWaitingProdDirPath(this))).exists()) {
            // Loads the queued productions into AppData, which productionWaitSendGestion then
            // reads.
            Storage.setProductions(this);
            if (RessourcesUtils.isOnline(this)) {
                try {
                    productionWaitSendGestion();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.JSONException, PlaceLogEnum.Login, this, e);
                }
            }
        }

        // The dashboard starts before this screen's progress view is hidden, so the form never
        // flashes between the two.
        final Intent startDashBoard = new Intent(this, DashboardActivity.class);
        startActivity(startDashBoard);

        if (AppData.getImageLoginActivity() != null)
            AppData.getImageLoginActivity().finish();

        // Also clears authTask, so logging in again after a return from the dashboard is possible.
        showProgressLogin(false);

        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setEnabled(true);
            }
        }

    }

    private void trackingWaitSendGestion() {
        SendTrackingTask sendTrackingTask = new SendTrackingTask(this);

        sendTrackingTask.execute();
    }

    /**
     * Starts one SendProductionTask per stored JSON object; an empty array starts none. Once every
     * task has started, the post-send flag is raised and both the stored files and the in-memory
     * array are cleared.
     */
    private void productionWaitSendGestion() throws JSONException {

        JSONArray jsonArray = AppData.getProductions();
        // Envoi de toutes les productions stockée pour tenter de les envoyé à chaques connexion.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            SendProductionTask sendResultTask = new SendProductionTask(this, jsonObject);
            sendResultTask.execute();
        }

        // This flag was set to false in onCreate; it turns true only after a send pass has been
        // started here.
        AppData.setPostSendProdState(true);
        Storage.removeWaitingProd(this);
        AppData.setProductions(null);

    }

    /**
     * Static entry point for background code. It does nothing when no login activity is registered
     * in AppData, and otherwise posts the update to that activity's UI thread.
     */
    public static void setIdEquipmentLabel(final int idEqpt, final boolean isConnected) {
        Activity currentActivity = AppData.getLoginActivity();
        if (currentActivity != null) {
            currentActivity.runOnUiThread(() -> updateIdEquipmentLabel(isConnected, idEqpt));
        }
    }

    static void updateIdEquipmentLabel(final boolean isConnected, final int idEqpt) {

        // The label changes only when connected with a non-zero id; otherwise it keeps whatever it
        // showed before.
        if (isConnected && idEqpt != 0) {

            tvIdEquipment.setVisibility(View.VISIBLE);

            // Complétion de l'identifiant par des zéros
            String strAge = "";
            // Left-pads the id with zeros to five digits. For example, id 42 has 2 digits, so diff
            // is 3 and the text becomes "00042". An id with five or more digits gets no padding
            // because diff is zero or negative.
            int diff = 5 - String.valueOf(idEqpt).length();
            int i = 0;
            while (i < diff) {
                strAge = '0' + strAge;
                i++;
            }

            // The padded id fills the placeholder of the prefix format string read in onCreate.
            String labelEqpt = String.format(preFixIdEqpt, strAge + idEqpt);
            String labelEqptInterne = "";

            // Vérification de la présence d'un identifiant Interne.
            final String identInterne = EquipementVO.getInstance().getIdentifiantInterne();
            // A null or empty internal identifier leaves labelEqptInterne empty, so only the
            // padded id is shown.
            if (identInterne != null && !identInterne.equalsIgnoreCase(""))
                labelEqptInterne = String.format(preFixIdEqptInterne, EquipementVO.getInstance().getIdentifiantInterne());

            tvIdEquipment.setText(labelEqpt + labelEqptInterne);

        }

    }

    public String getUserLogin() {
        return edUserLogin.getText().toString();
    }

    public String getUserPassword() {
        return edUserPassword.getText().toString();
    }

    public Menu getMenu() {
        return menu;
    }

    void enableThirdMenuItem() {

        // Called only through the delayed post in disableThirdMenuItemTemporarily, which runs only
        // when menu was non-null.
        menu.getItem(3).setEnabled(true);
    }

    private void registerWizzbeReceiver() {
        // Screen on and off events go to WakeUpDeviceReceiver, which receives this activity.
        final IntentFilter filterWakeUp = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filterWakeUp.addAction(Intent.ACTION_SCREEN_OFF);

        mReceiverWakeUp = new WakeUpDeviceReceiver(this);

        registerReceiver(mReceiverWakeUp, filterWakeUp);

        // The unlock receiver gets the same screen events plus ACTION_USER_PRESENT, the broadcast
        // sent when the user unlocks the device.
        final IntentFilter filterUnlock = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filterUnlock.addAction(Intent.ACTION_SCREEN_OFF);
        filterUnlock.addAction(Intent.ACTION_USER_PRESENT);

        mReceiverUnlock = new ScreenUnlockReceiver();
        registerReceiver(mReceiverUnlock, filterUnlock);
    }

    private void unregisterWizzbeReceiver() {
        try {
            // Exceptions are caught and only printed, so a failure during teardown does not stop
            // onDestroy.
            unregisterReceiver(mReceiverUnlock);
            unregisterReceiver(mReceiverWakeUp);

            // Unbinds the connection service held by AppData along with the receivers.
            AppData.getInstanciationAmsipClass().unBindConnectionService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onSavePasswordCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        manageCbSaveChange(buttonView, isChecked);
    }

    void runBroadcastDetectionOnStart() {
        launchBroadCastDetection();
    }

    /**
     * Mise à jour de la vue avec le server ayant répondu au broadcast brodcast detection.
     */
    public void setServers() {

        // Logs the host reported by ServerVO at error level, under a fixed tag.
        Log.e("ADDRESS_SERVEUR_LOADED", ServerVO.getInstance().getHost());

        if (ServerVO.getInstance() != null) {
            // Créer le shortcut si besoin.
            if (!new File(Storage.getCheminSettingsShortcut(this)).exists()) {
                // Si aucun serveur n'a été trouvé alors on met le broadcast à false pour pouvoir refaire la détection lors du prochain login.
                if (ServerVO.getInstance().getSelectedHost() != null && ServerVO.getInstance().getSelectedHost().equalsIgnoreCase
                        (getString(R.string.preference_server_name_defaultvalue))) {
                    // When the selected host is still the default name, no server was found, so
                    // the broadcast flag is reset and detection runs again at the next login.
                    ServerVO.getInstance().setBroadcastUp(false);
                }
                // The shortcut is installed only while its marker file does not exist;
                // installShortCut creates that file.
                installShortCut();
            }

            // This method may run on a detection thread, so the field restore is posted to the UI
            // thread.
            runOnUiThread(this::restoreLastLoginState);

            // With a reachable server, the current equipment is set and the parameters are fetched
            // when online. In disconnected mode the equipment is loaded from local storage
            // instead.
            if (!ServerVO.getInstance().isDisconnectedMode()) {
                EquipementVO.getInstance().setCurrentEqpt(loginActivity);
                // On connait le serveur donc il nest plus orphelin.
                ServerVO.getInstance().setIsOrpheline(false);

                try {
                    if (RessourcesUtils.isOnline(getApplicationContext()) && WebRequest.serverIsReachable(this)) {
                        WebRequest.getParamsInfo(getApplicationContext(), false, false, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // Disconnected mode uses the equipment data saved earlier instead of asking the
                // server.
                Storage.getEquipement(this);
            }
        }

    }

    /**
     * Permet de gérer le bouton CheckBox en fonction de son état.
     *
     * @param buttonView la CheckBox
     * @param isChecked  son état
     */
    private void manageCbSaveChange(CompoundButton buttonView, boolean isChecked) {
        // Unchecking also drops the stored password, so a later refresh has nothing to restore.
        ServerVO.getInstance().setIsLoginPasswordSaveActivated(isChecked);
        // Si le cb est remis à false du coup password à vide.
        if (!isChecked)
            ServerVO.getInstance().setLastPassword(null);
        buttonView.setText(isChecked ? getString(R.string.login_password_save_cb_enabled) : getString(R.string.login_password_save_cb_disabled));
        // false means the refresh never changes the box's checked state, which avoids calling this
        // listener again from inside itself.
        managePasswordSaveDisplay(false);
    }

    public void managePasswordSaveDisplay(final boolean lastStateState) {
        // Posted to the UI thread because callers outside the click listener may not be on it.
        runOnUiThread(() -> refreshPasswordSaveDisplay(lastStateState));
    }

    void onUncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        // Every uncaught throwable in the process ends here, since onCreate installs this as the
        // default handler; it is printed and then passed on with a fixed code.
        ErrorHandler.handleUncaughtException(ex, getApplicationContext(), "Sx-x");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 1 is handled. If any result is not 0, the value of PERMISSION_GRANTED,
        // the permissions are requested again; an empty result array, which is what an interrupted
        // request returns, is ignored.
        switch (requestCode) {
            case 1:
                boolean permissionDenied = false;
                // Si des permissions ont été récupéré pour ce requestCode.
                if (grantResults.length > 0) {
                    // Si la permission a été donné.
                    for (int grantResult : grantResults) {
                        // One denied permission is enough to request again, so the loop stops at
                        // the first one.
                        if (grantResult != 0) {
                            permissionDenied = true;
                            break;
                        }
                    }
                    if (permissionDenied) {
                        // Activation permission et autres.
                        PermissionManager.activateLollipopPermission(this);
                    }

                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setSuffixLogin() {
        // Posted to the UI thread because setServers and restoreLastLoginState can call it from
        // other threads.
        runOnUiThread(this::applyLoginSuffix);
    }

    void applyLoginSuffix() {
        // Récupération du suffixe de login s'il y en a un
        loginSuffix = ServerVO.getInstance().getLoginSuffix();
        // With a null or empty suffix, the field is left unchanged and no watcher is attached.
        if (loginSuffix != null && !loginSuffix.equalsIgnoreCase("")) {
            // The suffix is appended once. For example, "bob" with suffix "@x" becomes "bob@x",
            // and the cursor is put at 0 so typing goes in front of the suffix.
            if (!edUserLogin.getText().toString().contains(loginSuffix)) {
                edUserLogin.setText(edUserLogin.getText().append(loginSuffix));
                // Positionnement du curseur
                Selection.setSelection(edUserLogin.getText(), 0);
            }
            // The watcher is created once and kept in the field, so repeated calls do not stack
            // listeners.
            if (textWatcherLogin == null) {
                textWatcherLogin = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        try {
                            if (loginSuffix != null && !loginSuffix.equalsIgnoreCase("")) {

                                // A cursor at the end means a character was just added after the
                                // suffix. It is cut off and the cursor moved to 0; for example
                                // "bob@xz" with the cursor at 6 becomes "bob@x".
                                if (edUserLogin.getSelectionStart() == edUserLogin.getText().toString().length()) {
                                    edUserLogin.setText(edUserLogin.getText().toString().substring(0, edUserLogin.getText().toString().length() - 1));
                                    // Positionnement du curseur
                                    Selection.setSelection(edUserLogin.getText(), 0);
                                }

                                // If an edit has broken the suffix, for example by deleting part
                                // of it, the whole text is replaced by the suffix alone.
                                if (!edUserLogin.getText().toString().contains(loginSuffix)) {
                                    edUserLogin.setText(loginSuffix);
                                    // Positionnement du curseur
                                    Selection.setSelection(edUserLogin.getText(), 0);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The setText calls above fire this watcher again; afterwards the cursor sits at 0
                // and the suffix is present, so neither branch changes the text a second time.
                edUserLogin.addTextChangedListener(textWatcherLogin);
            }
        }
    }

    /**
     * Shows the save box only when the server allows saving passwords. A stored password is
     * restored only when that option is on, a password exists and saving is activated. lastState
     * true also checks the box on restore, or unchecks it and drops the password otherwise.
     */
    void refreshPasswordSaveDisplay(boolean lastState) {
        // Si l'option est activé ou non Si activé faire apparaitre ou non le cb et l'afficher en vrai ou faux si couché ou non.
        if (ServerVO.getInstance().isLoginPasswordSave())
            cbSavePassword.setVisibility(View.VISIBLE);
        else
            cbSavePassword.setVisibility(View.GONE);

        // Si on a un password d'enregistré ET Qu'il est actif alors
        if (ServerVO.getInstance().isLoginPasswordSave() && (ServerVO.getInstance().getLastPassword() != null) && ServerVO.getInstance().isLoginPasswordSaveActivated()) {
            // Reverses the Base64 encoding used in loginSuccess before the text is put back into
            // the field.
            byte[] data = Base64.decode(ServerVO.getInstance().getLastPassword().getBytes(), Base64.DEFAULT);
            String text = null;
            try {
                text = new String(data, "UTF-8");
                // Remise du password en place.
                edUserPassword.setText(text);
                // gestion du Checkbox qui était à true et qu'on veut remettre par défaut à false.
                if (lastState)
                    cbSavePassword.setChecked(true);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            // Without a password to restore, the field is cleared unless the user has ticked the
            // box.
            if (!cbSavePassword.isChecked())
                edUserPassword.setText("");
            // Only a caller passing true resets the box and the stored password;
            // manageCbSaveChange passes false.
            if (lastState) {
                cbSavePassword.setChecked(false);
                ServerVO.getInstance().setLastPassword(null);
            }
        }
    }

    public boolean isHaveAccesWifiSettings() {
        return haveAccesWifiSettings;
    }

    void onSignInClick(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the attempt so the progress view is not covered.
        imm.hideSoftInputFromWindow(btnConnect.getWindowToken(), 0);
        attemptLogin(null);
    }

    boolean onPasswordTouch(View v, MotionEvent event) {

        try {
            // Index 2 of getCompoundDrawables is the right-hand drawable, which is where the eye
            // icon is set.
            final int DRAWABLE_RIGHT = 2;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press counts only within the right drawable's width from the field's right
                // edge. For example, with the right edge at 600 and a 48-pixel icon, x must be at
                // least 552. The press switches to visible text with the blue icon.
                if (event.getRawX() >= (edUserPassword.getRight() - edUserPassword
                        .getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    edUserPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_show_prod_blue, 0);
                    edUserPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    edUserPassword.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    edUserPassword.setHintTextColor(Color.GRAY);
                    edUserPassword.setSelection(edUserPassword.getText().length());
                    return true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release or cancel in the same zone switches back to hidden text with the gray
                // icon. The typeface is set again because changing the input type can reset it.
                if (event.getRawX() >= (edUserPassword.getRight() - edUserPassword
                        .getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    edUserPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_show_prod_gray, 0);
                    edUserPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edUserPassword.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    edUserPassword.setHintTextColor(Color.GRAY);
                    edUserPassword.setSelection(edUserPassword.getText().length());
                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void installShortCut() {
        // The marker file records that the shortcut was installed, so later setServers calls skip
        // this work.
        File fileVerification = new File(Storage.getCheminSettingsShortcut(this));
        if (!fileVerification.exists()) {
            try {
                // A failed creation is reported, but the shortcut broadcasts are still sent.
                fileVerification.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Login, this, e);
            }
            // The shortcut reopens this activity with FLAG_ACTIVITY_BROUGHT_TO_FRONT, which
            // onCreate checks in order to close duplicate copies.
            Intent shortcutIntent = new Intent(getIntent()).setClass(this, LoginActivity.class);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Wizzbe");
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_wizzbe));

            // The uninstall broadcast goes out first with the same extras, so a launcher that
            // handles both actions ends up with a single icon.
            intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(intent);

            // The same intent is reused, with only the action changed to install.
            intent
                    .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(intent);
        }
    }

    public void downloadLastUpdate() {
        // The work runs on a plain new thread because downloadLastVersionIfOnline does network
        // checks before downloading.
        Thread wifiCheckerThread = new Thread(this::downloadLastVersionIfOnline);

        wifiCheckerThread.start();
    }

}
