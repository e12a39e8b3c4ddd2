package ls.wizzbe.tablette.tasks.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ls.wizzbe.tablette.gui.component.SystemBarLockerViewGroup;

/**
 * Ecran allumé / éteint / déverrouillé : pose le verrou du bouton utilisateur sur l'écran de
 * verrouillage au rallumage, et le retire une fois l'écran déverrouillé.
 */
public class ScreenUnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SystemBarLockerViewGroup.gestionSecureBtUserOnLockScreen(context, intent);
    }
}
