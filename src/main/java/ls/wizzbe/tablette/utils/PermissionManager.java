package ls.wizzbe.tablette.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.IOException;

import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;

/**
 * Check and provide all permissions for Wizzbe application.
 */
public class PermissionManager {
    /**
     * Build name of the Lenovo TB2-X30F device, which is only checked for the usage stats permission once.
     */
    private static String buildNameLenovoTB2_X30F = "TB2-X30F_S000015_160115_ROW";

    /**
     * Check if the permission we need for data traffic are enable/disable.
     *
     * @param context Activity : current Activity
     * @return true if permission is missing, false if it's not needed.
     */
    public static boolean isPermissionNeededForDataUsing(final Context context) {
        // Before Lollipop no usage-stats check is made and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                /** Check if the current device doesn't need to execute BUG lenovo **/
                if (!Build.DISPLAY.equalsIgnoreCase(buildNameLenovoTB2_X30F) || (Build.DISPLAY.equalsIgnoreCase(buildNameLenovoTB2_X30F) && !Storage.getLenovoTB2_X30UseDataActivationProofFile(context).exists())) {

                    /** Create the proof file so the Lenovo device is checked only once **/
                    if (Build.DISPLAY.equalsIgnoreCase(buildNameLenovoTB2_X30F)) {
                        // On that build the proof file is created before the check runs. Later
                        // calls skip the check and return false even if access is still denied.
                        try {
                            Storage.getLenovoTB2_X30UseDataActivationProofFile(context).createNewFile();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }

                    final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                    final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    // Only MODE_ALLOWED counts as granted. MODE_DEFAULT or MODE_IGNORED report the
                    // permission as needed.
                    final int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);

                    return (mode != AppOpsManager.MODE_ALLOWED);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the app's own package info cannot be found, the permission is treated as
                // needed.
                return true;
            }
        }
        return false;
    }

    /**
     * For devices before Marshmallow => they dont have System superposition to manage. An other way to do that.
     *
     * @param context activity
     * @return True if the overlay permission is granted or the device is before Marshmallow
     */
    public static boolean checkSystemSuperpositionPermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Overlay permission is a per-app setting only from Marshmallow on. Earlier versions
            // report it as granted.
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * For devices before Marshmallow => they dont have System superposition to manage. An other way to do that.
     *
     * @param context activity
     * @return True if the write settings permission is granted or the device is before Marshmallow
     */
    public static boolean checkSystemWritePermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return true;
    }

    /**
     * Shows the user a menu for him to activate superposition.
     *
     * @param context Activity : current activity
     */
    public static void openLollipopSuperpositionPermissionMenu(Context context) {
        Intent intentSuperposition = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + AppData.getCurrentContext().getPackageName()));
        // The settings screen is started from AppData's current activity. Request code 1234
        // identifies its result in that activity's onActivityResult.
        AppData.getCurrentContext().startActivityForResult(intentSuperposition, 1234);
    }

    /**
     * Shows the user a menu for him to activate system permissions.
     *
     * @param context Activity : current activity
     */
    public static void openLollipopSystemPermissionsMenu(Context context) {
        Intent intentSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intentSettings.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intentSettings);
    }

    /**
     * Requests the runtime permissions used by the application.
     *
     * @param context Activity
     */
    public static void activateLollipopPermission(Activity context) {
        // This list must stay in step with needPermissionForMarshmallow. Otherwise one side checks
        // a permission the other never requests. Request code 1 identifies the answer in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(context,
                new String[]{
                        android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_CONTACTS,
                        android.Manifest.permission.READ_PHONE_STATE
                }, 1);
    }

    /**
     * Need marshmallow permission if it return true
     * @param context context used to check the permissions
     * @return true if at least one permission is not granted
     */
    public static boolean needPermissionForMarshmallow(final Context context)
    {
        // True if any one of the eight permissions is missing. The list matches
        // activateLollipopPermission. Below Marshmallow, ContextCompat reports install-time
        // grants.
        boolean needPermission = false;
        //Getting the permission status
        int result0 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO);
        int result1 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int result4 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int result5 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA);
        int result6 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS);
        int result7 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);

        //If permission is not granted returning needPermission true
        if (result0 != PackageManager.PERMISSION_GRANTED
                || result1 != PackageManager.PERMISSION_GRANTED
                || result2 != PackageManager.PERMISSION_GRANTED
                || result3 != PackageManager.PERMISSION_GRANTED
                || result4 != PackageManager.PERMISSION_GRANTED
                || result5 != PackageManager.PERMISSION_GRANTED
                || result6 != PackageManager.PERMISSION_GRANTED
                || result7 != PackageManager.PERMISSION_GRANTED)
        {
            needPermission = true;
        }

        return needPermission;
    }
}
