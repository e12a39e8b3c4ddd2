package ls.wizzbe.tablette.tasks.receivers;

import android.app.admin.DeviceAdminReceiver;

/**
 * Composant administrateur de l'appareil, activé depuis LoginActivity.
 */
public class WizzbeDeviceAdminReceiver extends DeviceAdminReceiver {
}
