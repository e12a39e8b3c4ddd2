/*
 * Shows the server connection settings and writes changes into the ServerVO singleton captured at
 * construction. onDestroy sets that object back as the instance. onCreate loads the preference XML
 * and looks up the widgets. onResume fills the widgets from ServerVO and CheckRunningAppThread,
 * and only then registers the change listener; onPause unregisters it. onSharedPreferenceChanged
 * maps each key to its effect. Turning the WTC option on backs up the host, port, cloud host and
 * broadcast flag into ServerVO's backup fields, and turning it off restores them. The force-free
 * option saves and restores the running app mode in a static field.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.gui.activity.SettingsActivity;
import ls.wizzbe.tablette.gui.dialogActivity.SettingsListTabAppsActivity;
import ls.wizzbe.tablette.tasks.threads.CheckRunningAppThread;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.homeManager.MockHome;

public class ServerPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final ServerVO				mServerVO						= ServerVO.getInstance();

	/**
	 * These keys are used with findPreference, so they must match the keys declared in the
	 * preference_server XML.
	 */
	private static final String			KEY_SERVER_WTC					= "preference_server_use_wtc";
	private static final String			KEY_SERVER_BROADCAST			= "preference_server_broadcast";
	private static final String			KEY_SERVER_NAME					= "preference_server_servername";
	private static final String			KEY_CLOUD_NAME					= "preference_cloud_servername";
	private static final String			KEY_FORCE_FREE_MODE				= "preference_server_force_free_mode";
	private static final String			KEY_ONE_SHOT_MODIFY_HTTPS		= "preference_one_shot_modify_https";
	private static final String			KEY_ONE_SHOT_MODIFY_HTTPS_CERT_CHECK		= "preference_one_shot_modify_https_cert_verif";

	private static final String			KEY_RESET_PROXY_WIFI			= "preference_reset_proxy_wifi";
	private static final String			KEY_RESET_DEFAULT_HOME			= "preference_reset_default_home";

	private static final String			KEY_LIST_TAB_APPS				= "preference_list_tab_apps";

	private SettingsActivity			mSettingsActivity;

	private CheckBoxPreference			chkUseWtc;

	private CheckBoxPreference			chkForceFreeMode;
	private CheckBoxPreference			chkBroadcastShow;

    private CheckBoxPreference			chkOneShotModifyHTTPS;
    private CheckBoxPreference			chkOneShotModifyHTTPSCertfCheck;

	private EditTextPreference			edServerUrl;
	private EditTextPreference			edCloudLib;

	/**
	 * Static, so the saved app mode outlives this fragment instance and can be restored when
	 * force-free mode is turned off later.
	 */
	private static int lastSavedAppMode = 0 ;

	/**
	 * Parses the given address (http:// is added when no scheme is given) and stores its host and port.
	 */
	private void setServerUrl(String _host) throws MalformedURLException {

		if ((!_host.startsWith("http://")) && (!_host.startsWith("https://")))
			_host = "http://" + _host;
		URL url = new URL(_host);
		int port = url.getPort();
		if (port != -1)
			mServerVO.setPort(port);
		else
			mServerVO.setPort(-1);
		mServerVO.setHost(url.getHost());
	}

	boolean alertShow = false;

    /**
     * Only shows a confirmation dialog. The Yes click is delivered through MessageDialogListener
     * to the activity hosting the dialog; returning true marks the click as handled.
     */
    boolean onResetProxyWifiClicked(Preference preference) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setMessages(R.string.preference_reset_proxywifi_dialog_title, R.string.preference_reset_proxywifi_dialog_message, R.string.alert_dialog_yes_button);
        dialog.show(getFragmentManager(), "ResetProxyWifi");
        return true;
    }

	/**
	 * Enables the mock home activity, opens the home chooser, then resets the mock home
	 * to its default state and restarts the login screen.
	 */
	boolean onResetDefaultHomeClicked(Preference preference) {

		// Enabling MockHome gives the system a second HOME activity, so the HOME intent brings up
		// the chooser. MockHome is set back to its manifest default right after. DONT_KILL_APP
		// keeps the app process alive during both changes.
		Context mCtx = AppData.getLoginActivity();
		PackageManager packageManager = mCtx.getPackageManager();
		ComponentName componentName = new ComponentName(mCtx.getApplicationContext(), MockHome.class);
		packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		mCtx.startActivity(intent);
		packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
		Intent WizzbeIntent = new Intent(mCtx, LoginActivity.class);
		mCtx.startActivity(WizzbeIntent);
		Toast.makeText(mCtx, getString(R.string.preference_reset_home_app), Toast.LENGTH_LONG).show();
		return true;
	}

	boolean onListTabAppsClicked(Preference preference) {

		Intent intent = new Intent(AppData.getCurrentContext(), SettingsListTabAppsActivity.class);
		startActivity(intent);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mSettingsActivity = (SettingsActivity) activity;

		} catch (ClassCastException e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.ClassCastException, PlaceLogEnum.Gui, mSettingsActivity, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_server);

		chkUseWtc = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_SERVER_WTC);
		chkBroadcastShow = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_SERVER_BROADCAST);
		edServerUrl = (EditTextPreference) getPreferenceScreen().findPreference(KEY_SERVER_NAME);
		edCloudLib = (EditTextPreference) getPreferenceScreen().findPreference(KEY_CLOUD_NAME);

		chkForceFreeMode = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_FORCE_FREE_MODE);

        getPreferenceManager().findPreference(KEY_RESET_PROXY_WIFI).setOnPreferenceClickListener((Preference preference) -> onResetProxyWifiClicked(preference));

        getPreferenceManager().findPreference(KEY_RESET_DEFAULT_HOME).setOnPreferenceClickListener((Preference preference) -> onResetDefaultHomeClicked(preference));

        chkOneShotModifyHTTPS = (CheckBoxPreference) getPreferenceManager().findPreference(KEY_ONE_SHOT_MODIFY_HTTPS);
        chkOneShotModifyHTTPSCertfCheck = (CheckBoxPreference) getPreferenceManager().findPreference(KEY_ONE_SHOT_MODIFY_HTTPS_CERT_CHECK);

		Preference pref = getPreferenceManager().findPreference(KEY_LIST_TAB_APPS);
		pref.setOnPreferenceClickListener((Preference preference) -> onListTabAppsClicked(preference));

		// The cloud library field is display only; its text and summary are still filled in
		// onResume.
		edCloudLib.setEnabled(false);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Sets the object edited here back as the shared instance when the screen goes away.
		ServerVO.setInstance(mServerVO);
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.preference.PreferenceFragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Stops reacting to preference writes while the screen is not in front.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.preference.PreferenceFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		chkUseWtc.setChecked(mServerVO.isUseWtc());
		// With WTC on, the broadcast and address fields are locked, because the address is the
		// fixed WTC default.
		if (mServerVO.isUseWtc()) {
			chkBroadcastShow.setEnabled(false);
			edServerUrl.setEnabled(false);
		}
		chkBroadcastShow.setChecked(mServerVO.isBroadcastUp());
		chkForceFreeMode.setChecked(CheckRunningAppThread.isModeAppForceFree());

		edServerUrl.setText(mServerVO.toString().replace("http://", "").replace("https://", ""));

		if( mServerVO.isBroadcastUp() ) {
            edServerUrl.setTitle(mSettingsActivity.getString(R.string.preference_server_name_title) + " " + mSettingsActivity.getString(R.string.preference_serveur_adresse_broadcast_note));
        }

		edCloudLib.setText(mServerVO.getCloudHost());
		SharedPreferences sp = getPreferenceScreen().getSharedPreferences();

		// Summaries come from the stored preference values, falling back to the cloud host and to
		// the default cloud name.
		edServerUrl.setSummary(sp.getString(KEY_SERVER_NAME, mServerVO.getCloudHost()));
		edCloudLib.setSummary(sp.getString(KEY_CLOUD_NAME, getString(R.string.preference_cloud_name_defaultvalue)));

		chkOneShotModifyHTTPS.setChecked(ServerVO.getInstance().isUseHttps());
		chkOneShotModifyHTTPS.setTitle(chkOneShotModifyHTTPS.isChecked() ?
                mSettingsActivity.getString(R.string.preference_one_shot_enable_https) :
                mSettingsActivity.getString(R.string.preference_one_shot_enable_https));

		chkOneShotModifyHTTPSCertfCheck.setChecked(ServerVO.getInstance().isHttpsCheckCert());
		chkOneShotModifyHTTPSCertfCheck.setTitle(chkOneShotModifyHTTPSCertfCheck.isChecked() ?
                mSettingsActivity.getString(R.string.preference_one_shot_enable_https_cert_check) :
                mSettingsActivity.getString(R.string.preference_one_shot_enable_https_cert_check));

		// Registered after every setChecked and setText above, so filling the widgets from
		// ServerVO does not trigger onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String key) {
		// Only the keys below are handled; any other key changes nothing.
		if( key.equals(KEY_SERVER_WTC) ) {
			mServerVO.setUseWtc(chkUseWtc.isChecked());
			if (chkUseWtc.isChecked()) {
				// The current host, port, cloud host and broadcast flag are saved first, so that
				// unchecking WTC can bring them back.
				mServerVO.setHost_bak(mServerVO.getHost());
				mServerVO.setPort_back(mServerVO.getPort());
				mServerVO.setCloudHost_back(mServerVO.getCloudHost());
				mServerVO.setBroadcastUp_back(mServerVO.isBroadcastUp());
				chkBroadcastShow.setEnabled(false);
				edServerUrl.setEnabled(false);
				// The WTC default address replaces the field and is parsed into ServerVO; a parse
				// failure is reported and leaves the old host and port.
				edServerUrl.setText(getString(R.string.preference_wtc_name_defaultvalue));
				try {
					setServerUrl(edServerUrl.getText());
				} catch (MalformedURLException e) {
					e.printStackTrace();
					ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.MalformedURLException, PlaceLogEnum.Gui, mSettingsActivity, e);
				}
				edServerUrl.setSummary(mServerVO.toString());
				chkBroadcastShow.setChecked(false);
			} else {
				// Restores the values saved when WTC was turned on, then unlocks the fields and
				// shows the restored address.
				mServerVO.setHost(mServerVO.getHost_bak());
				mServerVO.setPort(mServerVO.getPort_back());
				mServerVO.setCloudHost(mServerVO.getCloudHost_back());
				mServerVO.setBroadcastUp(mServerVO.isBroadcastUp_back());
				chkBroadcastShow.setEnabled(true);
				chkBroadcastShow.setChecked(mServerVO.isBroadcastUp());
				edServerUrl.setEnabled(true);
				edServerUrl.setSummary(mServerVO.toString());
				edServerUrl.setText(mServerVO.toString());
			}
		} else if (key.equals(KEY_SERVER_NAME)) {
			// On a parse failure ServerVO keeps its previous host and port, and the summary then
			// shows those.
			try {
                setServerUrl(edServerUrl.getText());
            } catch( MalformedURLException e ) {
                e.printStackTrace();
                ErrorHandler.displayError( PrefixLogEnum.M, ExceptionLogEnum.MalformedURLException, PlaceLogEnum.Gui, mSettingsActivity, e );
            }
			edServerUrl.setSummary(mServerVO.toString());
		} else if (key.equals(KEY_SERVER_BROADCAST)) {
			mServerVO.setBroadcastUp(chkBroadcastShow.isChecked());
			if (chkBroadcastShow.isChecked()) {
				// The broadcast note is appended to the address title only while broadcast is
				// checked.
				edServerUrl.setTitle(mSettingsActivity.getString(R.string.preference_server_name_title) + "\t" + mSettingsActivity.getString(R.string.preference_serveur_adresse_broadcast_note));
			} else {
				edServerUrl.setTitle(mSettingsActivity.getString(R.string.preference_server_name_title));
			}
		} else if (key.equals(KEY_FORCE_FREE_MODE)) {
			if( chkForceFreeMode.isChecked() ) {
                // The current mode is saved before it is forced to 0. For example, mode 2 is saved
                // and set to 0; unchecking restores 2.
                lastSavedAppMode = CheckRunningAppThread.getAppMode() ;
                CheckRunningAppThread.setModeAppForceFree(true);
                CheckRunningAppThread.setModeApp(0);
            }
			else {
                CheckRunningAppThread.setModeAppForceFree(false);
                CheckRunningAppThread.setModeApp(lastSavedAppMode);
            }
		} else if (key.equals(KEY_ONE_SHOT_MODIFY_HTTPS)) {
		    // The one-shot dialog opens only when it is not already showing. It receives the new
		    // checked state and the checkbox itself.
		    if( ! MessageDispatcher.isAlertOneShotDisableHTTPSShow() ) {

                MessageDispatcher.showOneShotDisableHTTPS(AppData.getCurrentContext(), chkOneShotModifyHTTPS.isChecked(), chkOneShotModifyHTTPS);
            }
        } else if (key.equals(KEY_ONE_SHOT_MODIFY_HTTPS_CERT_CHECK)) {
		    // Same guard as for HTTPS, applied to the certificate-check dialog.
		    if( ! MessageDispatcher.isAlertOneShotDisableHTTPSCertVerif() ) {
                MessageDispatcher.showOneShotDisableHTTPSCertVerif(AppData.getCurrentContext(), chkOneShotModifyHTTPSCertfCheck.isChecked(), chkOneShotModifyHTTPSCertfCheck);
            }
        }
	}

}
