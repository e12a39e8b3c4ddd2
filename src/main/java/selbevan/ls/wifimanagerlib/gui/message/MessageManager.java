/*
 * Builds and tracks the Android alert dialogs of a Wi-Fi manager screen: the long-click menu on
 * the scan list, the network details dialog, the connect or password dialog, the disconnect dialog
 * and the location prompt. Each dialog is made from an AlertDialog.Builder and its reference is
 * kept in a static field, so the matching close method can dismiss it later. closeAllAlertDialog
 * closes four of those dialogs together on the UI thread. Button and menu actions are passed on to
 * WifiAdmin (forget, disconnect), WifiConnectionTask or WifiManagerUtils.connexionManagment. The
 * activity's load spinner is shown before an action that drops the current connection.
 */
package selbevan.ls.wifimanagerlib.gui.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import selbevan.ls.wifimanagerlib.R;
import selbevan.ls.wifimanagerlib.WifiManagerActivity;
import selbevan.ls.wifimanagerlib.gui.adapter.WifiAdapter;
import selbevan.ls.wifimanagerlib.tasks.WifiConnectionTask;
import selbevan.ls.wifimanagerlib.utils.WifiAdmin;
import selbevan.ls.wifimanagerlib.utils.WifiManagerUtils;

public class MessageManager {
    /**
     * These fields hold the last dialog shown of each kind and are shared by every caller. Showing
     * a new dialog of the same kind overwrites the field, so an earlier copy that is still open
     * can no longer be reached by the close methods.
     */
    private static AlertDialog alertWifiListLongClick = null;
    private static AlertDialog alertNetworkDetails = null;
    private static AlertDialog alertConnexionDialog = null;
    private static AlertDialog alertDisconnexionDialog = null;
    /**
     * closeAllAlertDialog never clears this field. It is only read to avoid stacking a second
     * location prompt over one that is already showing.
     */
    private static AlertDialog needLocationFunctionAlertDialog;

    /**
     * Puts convertView into the builder and fills its labels. The security label is always set.
     * The IP address and link speed are set only when existingLabelInDetailsView is false. Link
     * speed comes from the device's current connection, not from wifiToInterract, so it describes
     * whichever network is joined. For example, a link speed of 72 is shown as "72Mbps".
     */
    public static void loadDetailsView(final Context mContext, View convertView, ScanResult wifiToInterract, AlertDialog.Builder builder, boolean existingLabelInDetailsView) {
        builder.setView(convertView);
        // showDisconnectionMsg passes false, so the IP row is made visible. showConnexionDialog
        // passes true, so only the security label changes.
        if(!existingLabelInDetailsView) {
            convertView.findViewById(R.id.wifi_details_layout_ip).setVisibility(View.VISIBLE);
            String ipAddress = WifiManagerUtils.wifiIpAddress(mContext);
            ((TextView) convertView.findViewById(R.id.wifi_details_ip_address)).setText(ipAddress);
            WifiManager currentWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = currentWifiManager.getConnectionInfo();
            int linkSpeed = info.getLinkSpeed();
            ((TextView) convertView.findViewById(R.id.wifi_details_signal_strength)).setText(linkSpeed + "Mbps");
        }
        String securityType = WifiManagerUtils.getEncryptSecurityLabel(mContext, wifiToInterract);
        ((TextView) convertView.findViewById(R.id.wifi_details_security)).setText(securityType);
    }

    /**
     * Installs a long-click menu whose items depend on the network's state. An unsaved network
     * gets only Connect. A saved network that is not the current one gets Connect, Forget and
     * Modify password. The current network gets Forget and See configuration. Because the three
     * arrays differ, the same item index means different actions in different menus.
     */
    public static void setOnItemLongClickListnerForWifiList(final WifiManagerActivity mContext, final ListView wifiListView, final WifiAdmin wifiAdmin){
        final CharSequence[] listOptions = {mContext.getString(R.string.wifimanager_bt_connection_long_text)};
        final CharSequence[] listOptionsForConfiguredConnection = {mContext.getString(R.string.wifimanager_bt_connection_long_text), mContext.getString(R.string.wifimanager_bt_forget_long_text), mContext.getString(R.string.wifimanager_bt_modify_mdp_long_text)};
        final CharSequence[] listOptionsForCurrentConnection = {mContext.getString(R.string.wifimanager_bt_forget_long_text), mContext.getString(R.string.wifimanager_long_click_see_network_conf)};
        AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {    // Long click on an item of the list
                try {
                    // The adapter must be a WifiAdapter. If it is not, the cast exception is
                    // caught by the catch at the end, and no menu appears.
                    final ScanResult neededConnection = ((WifiAdapter)wifiListView.getAdapter()).getScanResult(position);
                    final WifiConfiguration wifiConfiguration;
                    // IsExsits returns the saved configuration or null. The assignment happens
                    // inside the test so that the final variable can be read by the inner click
                    // listener.
                    boolean isConfiguredConnection = ((wifiConfiguration = wifiAdmin.IsExsits(neededConnection.SSID)) != null);
                    boolean isCurrentConnection = false;
                    String currentConnectedSSID = WifiManagerUtils.getSSIDofWifi(mContext);
                    // The network counts as current only if it is saved, a connected SSID is known
                    // and WifiAdmin has connection info. The SSID comparison ignores case.
                    if (isConfiguredConnection && (currentConnectedSSID != null) && wifiAdmin.getWifiInfo() != null) {
                        isCurrentConnection = neededConnection.SSID.equalsIgnoreCase(currentConnectedSSID);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(neededConnection.SSID);
                    CharSequence[] selectedListOptions = listOptions;
                    if(isConfiguredConnection){
                        if (!isCurrentConnection) {
                            selectedListOptions = listOptionsForConfiguredConnection;
                        } else {
                            selectedListOptions = listOptionsForCurrentConnection;
                        }
                    }
                    // Copied into a final local so the anonymous listener below can read it.
                    final boolean finalIsCurrentConnection = isCurrentConnection;
                    builder.setItems(selectedListOptions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                // In the first two menus index 0 is Connect. In the
                                // current-network menu it is Forget, which shows the spinner first
                                // because the active link is about to drop.
                                case 0: // Connection, or forget the current connection
                                    if (!finalIsCurrentConnection) {    // If the current connection of the wifi isn't the connection in progress
                                        // Starts a connection attempt with the flags false, true.
                                        // The Modify item below passes them the other way round.
                                        new WifiConnectionTask(mContext, neededConnection, false, true).execute((Void)null);
                                    } else {
                                        mContext.showLoadWifiSpinner();
                                        wifiAdmin.forgetWifi(wifiConfiguration.networkId);
                                    }
                                    break;
                                // Index 1 exists only in the two menus for saved networks, so
                                // wifiConfiguration is non-null here. It means Forget for a saved
                                // network that is not current, and See configuration for the
                                // current one.
                                case 1: // Forgot Or Show connection Information
                                    if (!finalIsCurrentConnection) {
                                        wifiAdmin.forgetWifi(wifiConfiguration.networkId);
                                    } else {
                                        MessageManager.showNetworkDetailsMessage(mContext, neededConnection);
                                    }
                                    break;
                                // Only the saved, non-current menu has a third item, so this
                                // starts the password-change flow with the flags true, false.
                                case 2: // Modify
                                    if(isConfiguredConnection)
                                        new WifiConnectionTask(mContext, neededConnection, true, false).execute((Void)null);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    // Kept in the static field so that closeAlertWifiListLongClick or
                    // closeAllAlertDialog can dismiss it.
                    alertWifiListLongClick = builder.create();
                    alertWifiListLongClick.setCancelable(true);
                    alertWifiListLongClick.show();
                }catch(Exception e){
                    e.printStackTrace();
                }

                // Returning true consumes the long click, so the list does not also fire a normal
                // item click.
                return true;
            }
        };
        wifiListView.setOnItemLongClickListener(listener);
    }

    /**
     * The field is cleared only when the dialog was showing. A dialog already dismissed by its own
     * buttons keeps its reference until the next show replaces it.
     */
    public static void closeAlertWifiListLongClick(){
        if (alertWifiListLongClick != null && alertWifiListLongClick.isShowing()) {
            alertWifiListLongClick.dismiss();
            alertWifiListLongClick = null;
        }
    }

    /**
     * Inflates the full details layout and fills the IP address at once. The security, speed and
     * proxy rows are filled only when the user ticks the configuration checkbox.
     */
    public static void showNetworkDetailsMessage(final WifiManagerActivity mContext, final ScanResult wifiToConnect){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(wifiToConnect.SSID);

        final View networkDetailsView = LayoutInflater.from(mContext).inflate(R.layout.wifi_full_details, null);

        builder.setView(networkDetailsView);
        String ipAddress = WifiManagerUtils.wifiIpAddress(mContext);
        ((TextView)networkDetailsView.findViewById(R.id.wifi_details_ip_address)).setText(ipAddress);


        ((CheckBox)networkDetailsView.findViewById(R.id.wifi_details_show_details_network_conf)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every tick reloads the values, so each display reads fresh connection data.
                manageOnCheckChangeDetailsNetwork(mContext, isChecked, networkDetailsView, wifiToConnect);
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.wifimanager_bt_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertNetworkDetails = builder.create();
        alertNetworkDetails.setCancelable(true);
        alertNetworkDetails.show();
    }

    /**
     * Unticking only hides the configuration block. Ticking shows it and refills it through
     * loadNetworkDetails.
     */
    private static void manageOnCheckChangeDetailsNetwork(final WifiManagerActivity mContext, boolean show, View networkDetailsView, ScanResult wifiToConnect){
        View networkConfLayout = networkDetailsView.findViewById(R.id.wifi_details_network_conf_layout);
        if(!show){
            networkConfLayout.setVisibility(View.GONE);
        }else {
            networkConfLayout.setVisibility(View.VISIBLE);
            loadNetworkDetails(mContext, networkDetailsView, wifiToConnect);
        }
    }

    /**
     * Fills security, link speed, IP assignment and proxy rows from
     * WifiManagerUtils.getNetworkInformations. If a map key is absent, get returns null and the
     * following equalsIgnoreCase throws. The catch prints the exception and leaves the remaining
     * rows as they were.
     */
    private static void loadNetworkDetails(Context mContext, View networkDetailsView, ScanResult wifiToConnect){
        try {
            String securityType = WifiManagerUtils.getEncryptSecurityLabel(mContext, wifiToConnect);
            ((TextView)networkDetailsView.findViewById(R.id.wifi_details_security)).setText(securityType);
            WifiManager currentWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = currentWifiManager.getConnectionInfo();
            int linkSpeed = info.getLinkSpeed();
            ((TextView) networkDetailsView.findViewById(R.id.wifi_details_signal_strength)).setText(linkSpeed + "Mbps");
            Map<String, String> networkConf = WifiManagerUtils.getNetworkInformations(mContext);

            ((TextView) networkDetailsView.findViewById(R.id.wifi_details_network_param_ip)).setText(networkConf.get("ipAssignment"));
            // The proxy type is matched without regard to case, so "Manual" and "MANUAL" both
            // select this branch. Any value other than manual or pac leaves both proxy layouts
            // hidden or as inflated.
            if(networkConf.get("proxyType").equalsIgnoreCase("manual")) {
                networkDetailsView.findViewById(R.id.wifi_details_proxy_manual_layout).setVisibility(View.VISIBLE);
                ((TextView) networkDetailsView.findViewById(R.id.wifi_details_network_proxy)).setText(mContext.getString(R.string.wifimanager_long_click_proxy_manual));
                ((TextView) networkDetailsView.findViewById(R.id.wifi_details_network_proxy_hostname)).setText(networkConf.get("proxyHost"));
                ((TextView) networkDetailsView.findViewById(R.id.wifi_details_network_proxy_port)).setText(networkConf.get("proxyPort"));
                // The exceptions row is revealed only when the exception list is non-empty. For
                // example, "" keeps it hidden, while "localhost" shows it.
                if(!networkConf.get("proxyExceptions").equalsIgnoreCase("")) {
                    networkDetailsView.findViewById(R.id.wifi_details_network_proxy_exceptions_layout).setVisibility(View.VISIBLE);
                    ((TextView) networkDetailsView.findViewById(R.id.wifi_details_network_proxy_exceptions)).setText(networkConf.get("proxyExceptions"));
                }
            }else if(networkConf.get("proxyType").equalsIgnoreCase("pac")) {
                networkDetailsView.findViewById(R.id.wifi_details_proxy_auto_layout).setVisibility(View.VISIBLE);
                ((TextView) networkDetailsView.findViewById(R.id.wifi_details_network_proxy)).setText(mContext.getString(R.string.wifimanager_long_click_proxy_auto));
                ((TextView) networkDetailsView.findViewById(R.id.wifi_details_network_proxy_auto_addr)).setText(networkConf.get("proxyPac"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    public static void closeAlertNetworkDetails(){
        if (alertNetworkDetails != null && alertNetworkDetails.isShowing()) {
            alertNetworkDetails.dismiss();
            alertNetworkDetails = null;
        }
    }



    /**
     * With connection_without_conf true, no dialog is built and the call goes straight to
     * connexionManagment. Otherwise the password view is used when the network is secured and
     * either the user asked to modify or it is unsaved. The details view is used when the network
     * is "ESS" or saved without modify. For example, a saved WPA network with
     * selectionIsAlreadyModify false shows details, and the same network with true shows the
     * password field.
     */
    public static void showConnexionDialog(final WifiManagerActivity mContext, View convertView, final View inputMdp, final ScanResult wifiToConnect, final WifiAdmin wifiAdmin, final String ssidWifiToInterract, final String securityType, final boolean selectionIsAlreadyModify, final boolean connection_without_conf){
        final WifiConfiguration wifiConfiguration;
        // Computed before the branch so both paths pass the same configuration, null for an
        // unsaved network, on to connexionManagment.
        boolean isCurrentWifiConnectionConfigured = ((wifiConfiguration = wifiAdmin.IsExsits(ssidWifiToInterract)) != null);
        if(!connection_without_conf) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setTitle(ssidWifiToInterract);
            if ((securityType.equalsIgnoreCase("ESS")) || !selectionIsAlreadyModify) {   // Open network, or no password change requested
                if ((!isCurrentWifiConnectionConfigured) && (!securityType.equalsIgnoreCase("ESS"))) {    // Is secure network. Add password view
                    builder.setView(inputMdp);
                    CheckBox cbSeePassword = ((CheckBox) inputMdp.findViewById(R.id.wifi_pass_see_password_cb));
                    final EditText passwordEdit = ((EditText) inputMdp.findViewById(R.id.wifi_pass_password_edit));
                    // Ticking swaps the field between hidden and visible password input. The
                    // selection is reset to the end of the text so the cursor stays after what was
                    // typed.
                    cbSeePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                            mContext.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!isChecked) {
                                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                        passwordEdit.setSelection(passwordEdit.getText().length());
                                    } else {
                                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                        passwordEdit.setSelection(passwordEdit.getText().length());
                                    }
                                }
                            });
                        }
                    });
                } else {    // Open or already configured network. Add details view
                    loadDetailsView(mContext, convertView, wifiToConnect, builder, true);
                }
            } else {    // Is secure network. Add password view
                // This branch is reached only for a secured network with a modify request, so the
                // password field is shown even if the network is already saved.
                builder.setView(inputMdp);
                CheckBox cbSeePassword = ((CheckBox) inputMdp.findViewById(R.id.wifi_pass_see_password_cb));
                final EditText passwordEdit = ((EditText) inputMdp.findViewById(R.id.wifi_pass_password_edit));
                cbSeePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!isChecked) {
                                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                    passwordEdit.setSelection(passwordEdit.getText().length());
                                } else {
                                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                    passwordEdit.setSelection(passwordEdit.getText().length());
                                }
                            }
                        });
                    }
                });
            }

            // Forget is offered only for saved networks, which guarantees wifiConfiguration is
            // non-null inside its handler.
            if (isCurrentWifiConnectionConfigured) {
                builder.setNeutralButton(mContext.getString(R.string.wifimanager_bt_forget), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean isCurrentConnection = false;
                        String currentConnectedSSID = WifiManagerUtils.getSSIDofWifi(mContext);
                        // Same current-connection test as the long-click menu. The spinner is
                        // shown only when forgetting the network the device is on.
                        if(isCurrentWifiConnectionConfigured && (currentConnectedSSID != null) && wifiAdmin.getWifiInfo() != null)
                        {
                            isCurrentConnection = wifiToConnect.SSID.equalsIgnoreCase(currentConnectedSSID);
                        }
                        if(isCurrentConnection)
                            mContext.showLoadWifiSpinner();
                        wifiAdmin.forgetWifi(wifiConfiguration.networkId);
                        dialog.dismiss();
                    }
                });
            }
            builder.setNegativeButton(mContext.getString(R.string.wifimanager_cancel_bt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Connect hands all the dialog's inputs to connexionManagment, which reads the
            // password from inputMdp when that view was used.
            builder.setPositiveButton(mContext.getString(R.string.wifimanager_connection_bt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WifiManagerUtils.connexionManagment(mContext, inputMdp, wifiToConnect, wifiAdmin, ssidWifiToInterract, securityType, isCurrentWifiConnectionConfigured, wifiConfiguration, selectionIsAlreadyModify);
                }
            });


            // Creation and show are posted to the UI thread. alertConnexionDialog is assigned only
            // when this runnable runs, so a close call made before then finds nothing to dismiss.
            mContext.runOnUiThread(new Runnable() {
                                       public void run() {
                                           alertConnexionDialog = builder.create();
                                           alertConnexionDialog.setCancelable(true);
                                           alertConnexionDialog.show();
                                       }
            });
        }else{
            WifiManagerUtils.connexionManagment(mContext, inputMdp, wifiToConnect, wifiAdmin, ssidWifiToInterract, securityType, isCurrentWifiConnectionConfigured, wifiConfiguration, selectionIsAlreadyModify);
        }
    }

    public static void closeAlertConnexionDialog(){
        if (alertConnexionDialog != null && alertConnexionDialog.isShowing()) {
            alertConnexionDialog.dismiss();
            alertConnexionDialog = null;
        }
    }

    /**
     * Shows details of the connected network with Forget, Cancel and Disconnect buttons. The
     * network id is read once, when the method is called, and both Forget and Disconnect act on
     * that captured id even if the connection changes while the dialog is open.
     */
    public static void showDisconnectionMsg(final WifiManagerActivity mContext, View convertView, final ScanResult wifiToInterract, final WifiAdmin wifiAdmin, final String ssidWifiToInterract){
        final int currentNetworkId = wifiAdmin.getNetworkId();
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(ssidWifiToInterract);
        // Passing false makes loadDetailsView show the IP and link-speed rows as well as security.
        MessageManager.loadDetailsView(mContext, convertView, wifiToInterract, builder, false);

        builder.setNeutralButton(mContext.getString(R.string.wifimanager_bt_forget), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The spinner is shown before forgetting because this dialog is only about the
                // current connection, which will drop.
                mContext.showLoadWifiSpinner();
                wifiAdmin.forgetWifi(currentNetworkId);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(mContext.getString(R.string.wifimanager_bt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(mContext.getString(R.string.wifimanager_bt_disconnection), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mContext.showLoadWifiSpinner();
                // After requesting the disconnect, a long toast shows the disconnect title
                // followed by the SSID and "...".
                wifiAdmin.disconnectWifi(currentNetworkId);
                Toast.makeText(mContext, mContext.getString(R.string.wifimanager_disconnect_view_title) + " " + ssidWifiToInterract +"...", Toast.LENGTH_LONG).show();
            }
        });


        // Posted to the UI thread like the connect dialog. The static field is set only once this
        // runs.
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                alertDisconnexionDialog = builder.create();
                alertDisconnexionDialog.setCancelable(true);
                alertDisconnexionDialog.show();
            }
        });
    }

    /**
     * As with the other close methods, the reference is kept if the dialog was not showing.
     */
    public static void closeAlertDisconnexionDialog(){
        if (alertDisconnexionDialog != null && alertDisconnexionDialog.isShowing()) {
            alertDisconnexionDialog.dismiss();
            alertDisconnexionDialog = null;
        }
    }


    /**
     * Does nothing for a null activity. Otherwise it dismisses the connect, disconnect, details
     * and long-click dialogs on the UI thread. The location prompt is left open.
     */
    public static void closeAllAlertDialog(WifiManagerActivity mContext){
        if(mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    MessageManager.closeAlertConnexionDialog();
                    MessageManager.closeAlertDisconnexionDialog();
                    MessageManager.closeAlertNetworkDetails();
                    MessageManager.closeAlertWifiListLongClick();
                }
            });
        }
    }

    public static void showNeedLocationFunctionAlertDialog(final WifiManagerActivity mContext){
        // Builds a new prompt only if none exists or the last one is no longer showing, which
        // prevents duplicates on repeated calls.
        if(needLocationFunctionAlertDialog == null || (needLocationFunctionAlertDialog != null && !needLocationFunctionAlertDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.wifimanager_location_permission_title));
            builder.setMessage(mContext.getString(R.string.wifimanager_location_permission_message));
            // The only button closes the prompt and opens the system location settings. Back or an
            // outside tap can also cancel it because it is cancelable.
            builder.setPositiveButton(mContext.getString(R.string.wifimanager_open_location_settings_bt),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mContext.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });

            needLocationFunctionAlertDialog = builder.create();
            needLocationFunctionAlertDialog.setCancelable(true);
            needLocationFunctionAlertDialog.show();
        }
    }

}
