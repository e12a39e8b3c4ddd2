package selbevan.ls.wifimanagerlib.tasks;

import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import selbevan.ls.wifimanagerlib.R;
import selbevan.ls.wifimanagerlib.WifiManagerActivity;
import selbevan.ls.wifimanagerlib.gui.message.MessageManager;
import selbevan.ls.wifimanagerlib.utils.WifiAdmin;
import selbevan.ls.wifimanagerlib.utils.WifiManagerUtils;

/**
 * Prepares the dialog for a network chosen in the list: the disconnection dialog for the network
 * in use, otherwise the connection dialog (or the direct connection when connectionWithoutConf).
 * Open networks are refused while the box locks them.
 */
public class WifiConnectionTask extends AsyncTask<Void, Void, Void> {

    private final WifiManagerActivity mContext;
    private final ScanResult wifiToInterract;
    private final boolean selectionIsAlreadyModify;
    private final boolean connectionWithoutConf;

    private WifiAdmin wifiAdmin;
    private String securityType;
    private boolean isCurrentConnection;

    public WifiConnectionTask(WifiManagerActivity mContext, ScanResult wifiToInterract, boolean selectionIsAlreadyModify, boolean connectionWithoutConf) {
        this.mContext = mContext;
        this.wifiToInterract = wifiToInterract;
        this.selectionIsAlreadyModify = selectionIsAlreadyModify;
        this.connectionWithoutConf = connectionWithoutConf;
    }

    @Override
    protected Void doInBackground(Void... params) {
        wifiAdmin = new WifiAdmin(mContext);
        securityType = WifiManagerUtils.getEncryptSecurityLabel(mContext, wifiToInterract);

        String currentConnectedSSID = WifiManagerUtils.getSSIDofWifi(mContext);
        isCurrentConnection = currentConnectedSSID != null && wifiToInterract.SSID.equalsIgnoreCase(currentConnectedSSID);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // onPause a ferme les dialogues : on n'en ouvre pas de nouveau sur un ecran en pause.
        if (mContext.isOnPause()) {
            return;
        }

        View detailsView = LayoutInflater.from(mContext).inflate(R.layout.wifi_details, null);

        if (isCurrentConnection) {
            MessageManager.showDisconnectionMsg(mContext, detailsView, wifiToInterract, wifiAdmin, wifiToInterract.SSID);
        } else if (mContext.isOpenWifiLock() && securityType.equalsIgnoreCase("ESS")) {
            Toast.makeText(mContext, mContext.getString(R.string.wifi_connection_open_wifi_locked), Toast.LENGTH_LONG).show();
        } else {
            View passwordView = LayoutInflater.from(mContext).inflate(R.layout.wifi_password, null);
            MessageManager.showConnexionDialog(mContext, detailsView, passwordView, wifiToInterract, wifiAdmin, wifiToInterract.SSID, securityType, selectionIsAlreadyModify, connectionWithoutConf);
        }
    }
}
