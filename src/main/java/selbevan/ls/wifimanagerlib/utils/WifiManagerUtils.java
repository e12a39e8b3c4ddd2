package selbevan.ls.wifimanagerlib.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ProxyInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selbevan.ls.wifimanagerlib.R;
import selbevan.ls.wifimanagerlib.WifiManagerActivity;

/**
 * Static helpers of the Wi-Fi screen: Wi-Fi state, security of a scanned network, details of the
 * current connection, and the connection itself.
 */
public class WifiManagerUtils {

    public static void ToggleWiFi(boolean status, Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(status);
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Vrai si un fournisseur de localisation est actif (necessaire au scan Wi-Fi depuis Android 6).
     */
    public static boolean isGpsOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Libelle de securite d'un reseau scanne : WPA2, WPA, WEP, ou le libelle ESS pour un reseau
     * ouvert.
     */
    public static String getEncryptSecurityLabel(Context context, ScanResult scanResult) {
        String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (capabilities.contains("WPA2")) {
            return "WPA2";
        } else if (capabilities.contains("WPA")) {
            return "WPA";
        } else if (capabilities.contains("WEP")) {
            return "WEP";
        }
        return context.getString(R.string.wifimanager_security_type_ess);
    }

    /**
     * "WPA" pour un reseau WPA/WPA2, sinon "WEP" ou "OPEN".
     */
    public static String getScanResultSecurity(ScanResult scanResult) {
        String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (capabilities.contains("WPA")) {
            return "WPA";
        } else if (capabilities.contains("WEP")) {
            return "WEP";
        }
        return "OPEN";
    }

    /**
     * SSID du reseau connecte, sans guillemets, ou null.
     */
    public static String getSSIDofWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().equalsIgnoreCase("") && !wifiInfo.getSSID().equalsIgnoreCase("0x")) {
            return wifiInfo.getSSID().replace("\"", "");
        }
        return null;
    }

    public static String wifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    /**
     * Configuration IP et proxy du reseau connecte. Cles : ipAssignment, proxyType ("manual", "pac"
     * ou "none"), proxyHost, proxyPort, proxyExceptions, proxyPac ; "" quand la valeur manque.
     */
    public static Map<String, String> getNetworkInformations(Context context) {
        Map<String, String> networkInformations = new HashMap<>();
        networkInformations.put("ipAssignment", "");
        networkInformations.put("proxyType", "none");
        networkInformations.put("proxyHost", "");
        networkInformations.put("proxyPort", "");
        networkInformations.put("proxyExceptions", "");
        networkInformations.put("proxyPac", "");

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int currentNetworkId = wifiManager.getConnectionInfo().getNetworkId();
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

            if (configuredNetworks != null) {
                for (WifiConfiguration wifiConf : configuredNetworks) {
                    if (wifiConf.networkId == currentNetworkId) {
                        // La configuration IP n'est accessible que par reflexion.
                        Object ipConfiguration = wifiConf.getClass().getMethod("getIpConfiguration").invoke(wifiConf);
                        networkInformations.put("ipAssignment", String.valueOf(ipConfiguration.getClass().getMethod("getIpAssignment").invoke(ipConfiguration)));

                        String proxySettings = String.valueOf(ipConfiguration.getClass().getMethod("getProxySettings").invoke(ipConfiguration));
                        ProxyInfo httpProxy = (ProxyInfo) ipConfiguration.getClass().getMethod("getHttpProxy").invoke(ipConfiguration);

                        if (httpProxy != null && proxySettings.equalsIgnoreCase("STATIC")) {
                            networkInformations.put("proxyType", "manual");
                            networkInformations.put("proxyHost", httpProxy.getHost());
                            networkInformations.put("proxyPort", String.valueOf(httpProxy.getPort()));
                            networkInformations.put("proxyExceptions", TextUtils.join(",", httpProxy.getExclusionList()));
                        } else if (httpProxy != null && proxySettings.equalsIgnoreCase("PAC")) {
                            networkInformations.put("proxyType", "pac");
                            networkInformations.put("proxyPac", String.valueOf(httpProxy.getPacFileUrl()));
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return networkInformations;
    }

    /**
     * Connexion demandee depuis le dialogue : un reseau deja enregistre est reactive, sinon (ou
     * pour une modification du mot de passe) la configuration est construite avec le mot de passe
     * saisi. Le chargement est affiche jusqu'au rafraichissement de la liste.
     */
    public static void connexionManagment(WifiManagerActivity mContext, View inputMdp, ScanResult wifiToConnect, WifiAdmin wifiAdmin, String ssidWifiToInterract, String securityType, boolean isCurrentWifiConnectionConfigured, WifiConfiguration wifiConfiguration, boolean selectionIsAlreadyModify) {
        if (isCurrentWifiConnectionConfigured && !selectionIsAlreadyModify) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            wifiManager.enableNetwork(wifiConfiguration.networkId, true);
        } else {
            String password = ((EditText) inputMdp.findViewById(R.id.wifi_pass_password_edit)).getText().toString();
            int type;
            if (securityType.equalsIgnoreCase("ESS")) {
                type = 1;
            } else if (securityType.equalsIgnoreCase("WEP")) {
                type = 2;
            } else {
                type = 3;
            }
            wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssidWifiToInterract, password, type));
        }
        mContext.showLoadWifiSpinner();
    }
}
