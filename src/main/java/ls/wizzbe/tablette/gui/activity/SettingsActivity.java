/*
 * Shows the server preference screen and an options menu whose reset entry wipes stored data
 * through Storage.deleteData after a confirmation dialog. Server settings are saved on every
 * pause. On destroy, the host read when the activity was built is compared with the current host
 * to set ServerVO's host-changed flag, and broadcast detection on the login activity is
 * relaunched. Confirmation callbacks are told apart by the tag each dialog was shown with.
 */
package ls.wizzbe.tablette.gui.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ProxyVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.fragment.MessageDialogFragment;
import ls.wizzbe.tablette.gui.fragment.ServerPreferenceFragment;
import ls.wizzbe.tablette.utils.MessageDispatcher;

/**
 * Activity permettant de choisir le serveur.
 * Permet aussi de tout réinitialiser pour faire comme une nouvelle installation
 *
 */
public class SettingsActivity extends Activity implements MessageDialogFragment.MessageDialogListener {

	final static private String DIALOG_RESET_FACTORY_TAG = "ResetFactoryDialog";
	final static private String DIALOG_RESET_PROXY_WIFI_SETTINGS_TAG = "ResetProxyWifi";
	
	/**
	 * Read once, when the instance is built and before onCreate, so it holds the host as it was
	 * before any edit made on this screen.
	 */
	private String hostBase = ServerVO.getInstance().getHost();
	
	private void doResetFactory() {
		Storage.deleteData(this);
		Toast.makeText(this, getString(R.string.preference_reset_factory_done), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Affiche une boite de dialogue de confirmation
	 */
	private void showResetFactoryDialog()	{
		MessageDialogFragment dialogFragment = new MessageDialogFragment();
		dialogFragment.setMessages(R.string.preference_reset_dialog_title,R.string.preference_reset_dialog_message,R.string.preference_reset_dialog_ok);
		dialogFragment.show(getFragmentManager(), DIALOG_RESET_FACTORY_TAG);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//--- permet d'éviter le problème d'historique des activité quand on clic sur l'icône de lancement au lieu
		//--- d'utiliser la touche Home
		if (	((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) !=0) &&
				(!isTaskRoot()))
		{
			finish();
			return;
		}
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Replacing android.R.id.content puts the preference fragment in place of the whole
		// content area, so no layout file is needed.
		ft.replace(android.R.id.content, new ServerPreferenceFragment());
		ft.commit();
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Makes this activity the context and root view seen through AppData; onResume repeats
		// this because another screen may have replaced them meanwhile.
		AppData.setSelectedView(this.getWindow().getDecorView().getRootView());
		AppData.setCurrentContext(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.servers_preference, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		// Needs AppData to hold a login activity; its login and password fields are emptied before
		// detection restarts.
		AppData.getLoginActivity().edUserLogin.setText("");
		AppData.getLoginActivity().edUserPassword.setText("");
		MessageDispatcher.showThreadDetectServeur(AppData.getLoginActivity());
		// The comparison ignores case, so "srv.local" against a saved "SRV.LOCAL" counts as no
		// change, and a null current host also clears the flag.
		if (ServerVO.getInstance()!=null  &&
				ServerVO.getInstance().getHost()!=null &&
				!ServerVO.getInstance().getHost().equalsIgnoreCase(hostBase)) {
			ServerVO.setHostHaveChange(true);
        } else {
        	ServerVO.setHostHaveChange(false);
        }
		AppData.getLoginActivity().launchBroadCastDetection();
		super.onDestroy();
	}
	
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
    	// The tag passed to show() is the only thing telling which confirmation was accepted.
    	if (dialog.getTag().equals(DIALOG_RESET_FACTORY_TAG))	{	//--- reset factory
    		doResetFactory();
    	} else if (dialog.getTag().equals(DIALOG_RESET_PROXY_WIFI_SETTINGS_TAG))	{	//--- reset proxy wifi
			// The proxy list and current proxy are cleared before saving, so the stored server no
			// longer keeps a proxy, and then the device Wi-Fi proxy is unset.
			ServerVO.getInstance().setListOfProxy(null);
			ServerVO.setCurrentProxyVO(null);
			Storage.saveServer(this);
    		new ProxyVO().unsetWifiProxySettings(this);
    	}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_reset_factory:
			showResetFactoryDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Sauve la configuration du serveur
	 */
	@Override
	protected void onPause() {
		// Runs each time the screen leaves the foreground, so edits are stored even if the
		// activity is never destroyed.
		Storage.saveServer(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		AppData.setSelectedView(this.getWindow().getDecorView().getRootView());
		AppData.setCurrentContext(this);
		super.onResume();
	}
}
