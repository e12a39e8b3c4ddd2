package ls.wizzbe.tablette.tasks.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ls.wizzbe.tablette.gui.activity.LoginActivity;

/**
 * Réveil de la tablette : le wifi a pu être coupé écran éteint, la détection du serveur est
 * donc relancée quand l'écran se rallume.
 */
public class WakeUpDeviceReceiver extends BroadcastReceiver {

    private final LoginActivity loginActivity;

    public WakeUpDeviceReceiver(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            loginActivity.launchBroadCastDetection();
        }
    }
}
