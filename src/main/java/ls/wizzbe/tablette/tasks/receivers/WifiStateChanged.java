package ls.wizzbe.tablette.tasks.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;

/**
 * Changement d'état du wifi : une fois connecté, applique le proxy du serveur pour ce réseau.
 * Si Android 6.0+ refuse de modifier le réseau, on arrête d'essayer (chaque essai reconnecte le
 * wifi) et on prévient l'utilisateur ; le rafraîchissement manuel du login relance les essais.
 */
public class WifiStateChanged extends BroadcastReceiver {

    private static boolean stopTryingApplyProxy = false;

    public static void setStopTryingApplyProxy(boolean stopTrying) {
        stopTryingApplyProxy = stopTrying;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        if (networkInfo != null && networkInfo.isConnected() && !stopTryingApplyProxy
                && ServerVO.getInstance() != null && AppData.getLoginActivity() != null) {
            // L'application du proxy attend la reconnexion : hors du thread principal.
            new Thread(() -> applyProxy(context)).start();
        }
    }

    private static void applyProxy(Context context) {
        ServerVO.getInstance().setWifiProxySettings(context);

        if (RessourcesUtils.isMarshmallowOrLater() && ServerVO.getCurrentProxyVO() != null
                && RessourcesUtils.isProxyParamsDifferents(context, ServerVO.getCurrentProxyVO())) {
            stopTryingApplyProxy = true;
            MessageDispatcher.showWifiProxyApplyErrorForAndroidMarshmallow(AppData.getLoginActivity());
        }
    }
}
