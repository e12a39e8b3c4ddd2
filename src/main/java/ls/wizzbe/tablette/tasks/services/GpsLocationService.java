/*
 * Keeps the shared EquipementVO's latitude and longitude current from the GPS provider. On
 * creation the service seeds the position with the last known fix and registers as the location
 * listener. On destruction it unregisters. INSTANCE is set and cleared in those same two
 * callbacks, so it is non-null only between them. Activities can also copy the last known fix
 * without the service.
 */
package ls.wizzbe.tablette.tasks.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import ls.wizzbe.tablette.bo.EquipementVO;

/**
 * Service de localisation : tant qu'il tourne, chaque position GPS recue est ecrite dans
 * l'equipement (latitude, longitude) envoye au boitier.
 */
public class GpsLocationService extends Service implements LocationListener {

    // Intervalle minimal entre deux positions (ms) et distance minimale (m).
    private static final long MIN_TIME_UPDATE = 60000;
    private static final float MIN_DISTANCE_UPDATE = 10;

    private static GpsLocationService INSTANCE = null;

    public static GpsLocationService getINSTANCE() {
        return INSTANCE;
    }

    public static boolean isGpsOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Tells only whether the GPS provider is enabled in settings, not whether a fix or the
        // location permission is available.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Ecrit la derniere position GPS connue dans l'equipement.
     */
    public static void getGPSCoordinateFormActivity(Activity activity) {
        // Without the location permission, the exception is only logged and the equipment keeps
        // its previous coordinates.
        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            setEquipementLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private static void setEquipementLocation(Location location) {
        // A null location (no fix yet) leaves both coordinates unchanged, so they never go out of
        // step with each other.
        if (location != null) {
            EquipementVO.getInstance().setLatitude(location.getLatitude());
            EquipementVO.getInstance().setLongitude(location.getLongitude());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;

        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            setEquipementLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            // Asks for updates at most about once a minute (60000 ms) and after moves of 10 m or
            // more; the provider treats both values as hints.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_UPDATE, MIN_DISTANCE_UPDATE, this);
        } catch (SecurityException e) {
            // Permission de localisation refusee : PermissionManager la redemande.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        INSTANCE = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        setEquipementLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
