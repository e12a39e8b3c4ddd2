/*
 * Drives the wifimanagerlib Wi-Fi manager screen in Robolectric over scan results set on the
 * shadow WifiManager, with Wi-Fi and the GPS provider switched on first. One test opens the screen
 * directly on an empty scan. The other reaches it from the login activity's Wi-Fi menu item,
 * checks the two listed rows, joins the secured network through the password dialog, and reads
 * back the configuration the shadow saved. Views come from the library's R, except the menu item,
 * which comes from the app's R.
 */
package ls.wizzbe.tablette;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ls.wizzbe.tablette.gui.activity.LoginActivity;
import selbevan.ls.wifimanagerlib.R;
import selbevan.ls.wifimanagerlib.WifiManagerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi manager, opened from the login menu, over the shadow Wi-Fi manager's
 * scan results. A wrong password is not tested: nothing in the screen checks the connection that
 * follows, and the shadow accepts any password.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiManagerTest extends BoxTest {

    private static ScanResult network(String ssid, String capabilities, int level) {
        ScanResult network = new ScanResult();
        network.SSID = ssid;
        // The BSSID's last digit is |level| % 10: -45 gives ...:05 and -70 gives ...:00.
        network.BSSID = "02:00:00:00:00:0" + Math.abs(level) % 10;
        network.capabilities = capabilities;
        network.level = level;
        return network;
    }

    /** Wi-Fi on and no network in range yet: the screen opens on an empty list that a pull scans again. */
    @Test
    public void noNetworkInRangeOpensOnAnEmptyListToRefresh() {
        WifiManager wifi = context().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.emptyList());
        shadowOf(context().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        WifiManagerActivity screen = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();

        // With Wi-Fi on, the pull-to-refresh layout shows and the Wi-Fi-disabled notice stays
        // hidden even though the list has no row.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_wifi_manager_swipe_refresh_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.wifimanager_tv_emptyList_wifi_disabled).getVisibility());
        assertEquals(0, ((ListView) screen.findViewById(R.id.wifimanager_wifi_list)).getAdapter().getCount());
    }

    @Test
    public void scannedNetworksAreListedAndOneIsJoinedWithItsPassword() {
        // Scanning needs Wi-Fi and location on; the scan finds a school network (WPA2) and an open one.
        WifiManager wifi = context().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(network("Ecole", "[WPA2-PSK-CCMP][ESS]", -45), network("Invites", "[ESS]", -70)));
        shadowOf(context().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(ls.wizzbe.tablette.R.id.action_wifi);
        // The click only records the intent; Robolectric does not start the activity, so the test
        // builds it from that intent.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(WifiManagerActivity.class.getName(), intent.getComponent().getClassName());
        WifiManagerActivity screen = Robolectric.buildActivity(WifiManagerActivity.class, intent).setup().get();

        assertTrue(((Switch) screen.findViewById(R.id.wifimanager_switch_wifi)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_wifi_manager_swipe_refresh_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.wifimanager_tv_emptyList_wifi_disabled).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.wifimanager_tv_emptyList_no_wifi_available).getVisibility());
        ListView list = screen.findViewById(R.id.wifimanager_wifi_list);
        assertEquals(2, list.getAdapter().getCount());
        String[] ssids = {"Ecole", "Invites"};
        // The WPA2-PSK network shows the lock. "[ESS]" alone marks the open network, whose lock is
        // hidden.
        int[] locks = {View.VISIBLE, View.GONE};
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(ssids[i], ((TextView) row.findViewById(R.id.wifimanager_adapter_ssid)).getText().toString());
            assertEquals(locks[i], row.findViewById(R.id.wifimanager_adapter_security_notifier).getVisibility());
        }

        // A tap on the school network asks its password, "Connexion" saves and enables it.
        list.performItemClick(null, 0, 0);
        AlertDialog asked = waitForDialog("Ecole");
        ((EditText) asked.findViewById(R.id.wifi_pass_password_edit)).setText("cartable");
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main thread, so the saved configuration
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
        assertEquals(1, saved.size());
        // WifiConfiguration keeps the SSID and the key inside double quotes, so the typed cartable
        // comes back as "\"cartable\"".
        assertEquals("\"Ecole\"", saved.get(0).SSID);
        assertEquals("\"cartable\"", saved.get(0).preSharedKey);
        // WPA_PSK key management is set because the network was scanned as WPA2-PSK.
        assertTrue(saved.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(shadowOf(wifi).isNetworkEnabled(saved.get(0).networkId));
        assertTrue(shadowOf(wifi).wasConfigurationSaved());
    }
}
