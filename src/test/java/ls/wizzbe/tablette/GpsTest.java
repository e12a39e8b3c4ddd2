/*
 * Checks that the login screen, with location permissions granted and the GPS provider switched on
 * or off, leaves the matching state in the equipment JSON built by EquipementVO. resetApp clears
 * the shared equipment instance and grants the permissions before each test. With GPS on, the test
 * starts the location service itself and feeds it a fix through the shadowed LocationManager.
 */
package ls.wizzbe.tablette;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ls.wizzbe.tablette.bo.EquipementVO;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.tasks.services.GpsLocationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tablet's position in its equipment record, started by the box's parameters at login. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest extends BoxTest {

    private LocationManager location;

    @Before
    public void resetApp() {
        // The static instance is cleared so no equipment record from an earlier test carries its
        // position over.
        EquipementVO.setInstance(null);
        // The device's part: location granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        location = context().getSystemService(LocationManager.class);
    }

    @Test
    public void positionIsWrittenIntoTheEquipmentWhenGpsIsOn() {
        // Set before the login screen opens, so its startup finds GPS enabled.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LoginActivity login = openLoginScreen().get();

        // The box's parameters start the location service.
        Intent service;
        // Scans the started services until it reaches the location one. If none was started,
        // getNextStartedService returns null and the loop ends in a NullPointerException.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!GpsLocationService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric records startService without running the service, so create() runs its
        // onCreate here.
        Robolectric.buildService(GpsLocationService.class, service).create();

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.764);
        here.setLongitude(4.8357);
        shadowOf(location).simulateLocation(here);
        // Idling the main looper runs the callbacks the fix posted, before the equipment JSON is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject equipment = EquipementVO.getJsonCurrentEqpt(login).getAsJsonObject();
        assertTrue(equipment.get("isGpsOn").getAsBoolean());
        assertEquals(45.764, equipment.get("latitude").getAsDouble(), 1e-9);
        assertEquals(4.8357, equipment.get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void gpsOffIsReportedAndNoPositionIsSent() {
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LoginActivity login = openLoginScreen().get();

        assertTrue(ShadowToast.showedToast(login.getString(R.string.login_alertView_box_gps_needed_message)));
        JsonObject equipment = EquipementVO.getJsonCurrentEqpt(login).getAsJsonObject();
        assertFalse(equipment.get("isGpsOn").getAsBoolean());
        // With GPS off the latitude stays at -1, compared exactly with delta 0.
        assertEquals(-1, equipment.get("latitude").getAsDouble(), 0);
    }
}
