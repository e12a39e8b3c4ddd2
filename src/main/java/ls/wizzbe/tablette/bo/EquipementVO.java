/*
 * Describes this device as one shared EquipementVO that getInstance() holds and setInstance()
 * replaces. getJsonCurrentEqpt() first refreshes the storage, memory, battery, OS, model, app
 * version and GPS fields from Android, then turns every non-static, non-transient field into JSON
 * with Gson. The object also travels as a Parcel, but only ten identity fields are written, and
 * readFromParcel must read them back in the same order. getAdressMac() and getSerialNumber() read
 * the live value each time and store it, so the stored values change whenever they are called.
 */
package ls.wizzbe.tablette.bo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;

import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.tasks.services.GpsLocationService;
import ls.wizzbe.tablette.utils.RessourcesUtils;

public class EquipementVO implements Parcelable, Serializable {


    /**
     * Created eagerly, but setInstance(null) can clear it; getInstance() then makes a fresh empty
     * one.
     */
    private static EquipementVO INSTANCE = new EquipementVO();
    private static final long serialVersionUID = -2726025239736366406L;
    private int id = 0;
    private String adressIp = null;
    private String adressMac = null; // IdentifiantTablette
    /**
     * Defaults to 3, and setCurrentEqpt() sets 3 again.
     */
    private Integer typeEqpt = 3;
    private String libEqpt = null;
    private String dateDerniereConnexion = null;
    private int codeSite = 0;
    private int manageEqptType = 0;
    private String identifiantInterne = null;
    private String nomEqpt = null;
    /**
     * Stays -1 for both coordinates until setLongitude/setLatitude are called, because
     * getInfosDevice never sets them.
     */
    private double longitude = -1;
    private double latitude = -1;
    private boolean isGpsOn = false;

    /**
     * Whole megabytes rounded by getInfosDevice and stored as float; 0 until the first refresh.
     */
    private float freeStorage = 0; // Mo
    private float freeMemory = 0;

    private float totalStorage = 0; // Mo
    private float totalMemory = 0;

    private float batteryLevel = 0;

    private String osVersion = null;
    private String deviceModel = null;

    private String serialNumber = null;

    private String wizzbeInstalledVersion = null;

    /**
     * Being transient, it is left out of the Gson JSON and of Java serialization, and it is not
     * written to the Parcel either.
     */
    private transient boolean needToBeEnroled =false;

    /**
     * Divisor for bytes to megabytes: 1048576.
     */
    private static final long MEGABYTE = 1024L * 1024L;


    public boolean isNeedToBeEnroled() {
        return needToBeEnroled;
    }

    public void setNeedToBeEnroled(boolean needToBeEnroled) {
        this.needToBeEnroled = needToBeEnroled;
    }

    public EquipementVO() {
    }

    public EquipementVO(Parcel in) {
        super();
        readFromParcel(in);

    }

    /**
     * Reads only the first line of /proc/meminfo. For example, "MemTotal:   1024000 kB" splits on
     * whitespace into ["MemTotal:", "1024000", "kB"], and token 1 times 1024 gives 1048576000
     * bytes. An IOException gives -1, which the caller's integer division by MEGABYTE turns into 0
     * MB.
     */
    private long calculateTotalMemory() {

        long totalMemory = -1;
        try {

            FileReader fileReader = new FileReader("/proc/meminfo");

            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);

            String load = bufferedReader.readLine();

// Split output to get digits only
            String[] meminfo = load.split("\\s+");

            for (int i = 0; i < meminfo.length; i++) {

                // Logs each token, using the whole line as the log tag.
                Log.i(load, meminfo[i] + "\t");

            }

// convert the kB value to bytes
            totalMemory = Integer.valueOf(meminfo[1]).intValue() * 1024;

// Close the streams

            bufferedReader.close();
        } catch (IOException e) {
        }

        return totalMemory;


    }

    private String getDateDerniereConnexion() {
        return dateDerniereConnexion;
    }

    /**
     * Overwrites the measured fields of whichever object it is called on; only getJsonCurrentEqpt
     * calls it, and it does so on the singleton.
     */
    @SuppressLint("NewApi")
    private void getInfosDevice(Context context) {

// for total ,free external memory
        StatFs statExternal = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

        long externalTotalMB;
        long externalFreeMB;

        // From API 18 the long accessors are used. The older branch casts to long before
        // multiplying so the byte count cannot wrap as an int. For example, 1,000,000 blocks ×
        // 4096 bytes = 4,096,000,000 bytes, which becomes 3906 MB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            externalTotalMB = (statExternal.getBlockCountLong() * statExternal.getBlockSizeLong()) / MEGABYTE;
            externalFreeMB = (statExternal.getAvailableBlocksLong() * statExternal.getBlockSizeLong()) / MEGABYTE;
        } else {
            externalTotalMB = ((long) statExternal.getBlockCount() * statExternal.getBlockSize()) / MEGABYTE;
            externalFreeMB = ((long) statExternal.getAvailableBlocks() * statExternal.getBlockSize()) / MEGABYTE;
        }

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        activityManager.getMemoryInfo(memoryInfo);

        long availableMegs = memoryInfo.availMem / MEGABYTE;
        long totalMegs;
        // MemoryInfo.totalMem exists from API 16; older devices fall back to parsing
        // /proc/meminfo.
        if (Build.VERSION.SDK_INT >= 16) {
            totalMegs = memoryInfo.totalMem / MEGABYTE;
        } else {
            totalMegs = calculateTotalMemory() / MEGABYTE;
        }

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and only returns the last sticky battery broadcast.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        // This is the raw EXTRA_LEVEL, not scaled by EXTRA_SCALE, and it is -1 when the extra is
        // missing.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        // Math.round on a long returns that long unchanged, and it is then widened to float.
        this.freeStorage = Math.round(externalFreeMB);
        this.totalStorage = Math.round(externalTotalMB);

        this.freeMemory = Math.round(availableMegs);
        this.totalMemory = Math.round(totalMegs);
        this.batteryLevel = level;

        this.osVersion = "Android " + Build.VERSION.RELEASE;
        this.deviceModel = Build.MODEL;
        // Sets libEqpt to the model. setCurrentEqpt sets libEqpt to the serial number instead, so
        // whichever of the two runs last wins.
        this.libEqpt = getDeviceModel();
        this.setNomEqpt(this.deviceModel);
        this.dateDerniereConnexion = RessourcesUtils.getCurrentTime();
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            this.wizzbeInstalledVersion = versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure, wizzbeInstalledVersion keeps its previous value.
            e.printStackTrace();
        }

        // Etat du GPS
        this.isGpsOn = GpsLocationService.isGpsOn(context);
        Log.e("isGPSON", "isGpsOn : " + isGpsOn);
    }

    /**
     * Synchronized so that threads racing after a setInstance(null) share a single new instance.
     */
    public static synchronized EquipementVO getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EquipementVO();
        }
        return INSTANCE;
    }

    /**
     * Gson reads fields by reflection and does not call getters. The JSON therefore holds the
     * adressMac and serialNumber last stored, not the live values.
     */
    public static JsonElement getJsonCurrentEqpt(Context context) {
        getInstance().getInfosDevice(context);
        return (new Gson()).toJsonTree(getInstance());
    }

    private String getLibEqptString() {
        return libEqpt;
    }

    private String getNomEqpt() {
        return nomEqpt;
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) through reflection; any reflection or
     * invocation failure gives "N/A".
     */
    public static String getPN() {
        String result = "N/A";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            result = (String) (get.invoke(c, "ro.lenovosn2", "N/A"));
        } catch (Exception e) {
            result = "N/A";
        }
        return result;
    }

    /**
     * When isDeviceLenovo() is true, the result is getPN(). Otherwise three properties are tried
     * in order, and each later one is read only if the one before was null, empty or equal to the
     * literal compared against. An exception is printed and whatever was read so far is returned,
     * which may be null.
     */
    private String getSN() {
        String serialNumber = null;

        try {
            if (isDeviceLenovo()) {
                serialNumber = getPN();
            } else {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);

                serialNumber = (String) get.invoke(c, "ril.serialnumber");
                if (serialNumber == null || serialNumber.equalsIgnoreCase("") || serialNumber.equalsIgnoreCase("01234567890123456789")) {

                    serialNumber = (String) get.invoke(c, "ro.boot.serialno");

                }
                if (serialNumber == null || serialNumber.equalsIgnoreCase("") || serialNumber.equalsIgnoreCase("01234567890123456789")) {

                    serialNumber = (String) get.invoke(c, "ro.serialno");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serialNumber;
    }

    /**
     * Matches Build.MODEL exactly, ignoring case; isDeviceHp below uses a case-sensitive substring
     * instead.
     */
    public static boolean isDeviceAcer_A3_A30() {
        return Build.MODEL.equalsIgnoreCase("A3-A30");
    }

    public static boolean isDeviceHp() {
        return Build.MODEL.contains("HP Pro Slate");
    }

    public static boolean isDeviceLenovo() {
        return Build.MANUFACTURER.equalsIgnoreCase("LENOVO");
    }

    /**
     * The order must mirror writeToParcel: id, MAC, IP, lib, type, date, codeSite, manageEqptType,
     * identifiantInterne, nom. Measured fields, GPS and serial number are not carried and stay at
     * their defaults.
     */
    private void readFromParcel(Parcel in) {
        setId(in.readInt());
        setAdressMac(in.readString());
        setAdresseIp(in.readString());
        setLibEqptString(in.readString());
        setTypeEqpt(in.readInt());
        setDateDerniereConnexion(in.readString());
        setCodeSite(in.readInt());
        setManageEqptType(in.readInt());
        setIdentifiantInterne(in.readString());
        setNomEqpt(in.readString());
    }

    private void setAdressMac(String adressMac) {
        this.adressMac = adressMac;
    }

    private void setAdresseIp(String adressIp) {
        this.adressIp = adressIp;
    }

    private void setCodeSite(int codeSite) {
        this.codeSite = codeSite;
    }

    private void setDateDerniereConnexion(String dateDerniereConnexion) {
        this.dateDerniereConnexion = dateDerniereConnexion;
    }

    private void setIdentifiantInterne(String identifiantInterne) {
        this.identifiantInterne = identifiantInterne;
    }

    /**
     * Accepts null. For a non-null value, its id is pushed to the login screen label.
     */
    public static synchronized void setInstance(EquipementVO equipement) {
        INSTANCE = equipement;
        if (INSTANCE != null) {
            LoginActivity.setIdEquipmentLabel(INSTANCE.getId(), true);
        }
    }

    private void setLibEqptString(String libEqpt) {
        this.libEqpt = libEqpt;
    }

    private void setManageEqptType(int manageEqptType) {
        this.manageEqptType = manageEqptType;
    }

    private void setNomEqpt(String nomEqpt) {
        this.nomEqpt = nomEqpt;
    }

    private void setTypeEqpt(Integer typeEqpt) {
        this.typeEqpt = typeEqpt;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Replaces the stored MAC with the current one from RessourcesUtils on every call. Because
     * writeToParcel calls it, the parcel carries the live MAC.
     */
    public String getAdressMac() {
        String adressMac = RessourcesUtils.getMacAddr();
        this.adressMac = adressMac;
        return this.adressMac;
    }

    protected String getAdresseIp() {
        return adressIp;
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    public int getCodeSite() {
        return codeSite;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public float getFreeMemory() {
        return freeMemory;
    }

    public float getFreeStorage() {
        return freeStorage;
    }

    public int getId() {
        return id;
    }

    public String getIdentifiantInterne() {
        return identifiantInterne;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLibEqpt() {
        return libEqpt;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getManageEqptType() {
        return manageEqptType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Re-reads the serial through getSN() on every call and overwrites the stored value, which may
     * become null.
     */
    public String getSerialNumber() {
        String serialNumber = getSN();
        this.serialNumber = serialNumber;
        return this.serialNumber;
    }

    public float getTotalMemory() {
        return totalMemory;
    }

    public float getTotalStorage() {
        return totalStorage;
    }

    public Integer getTypeEqpt() {
        return typeEqpt;
    }

    public String getWizzbeInstalledVersion() {
        return wizzbeInstalledVersion;
    }

    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Writes into the singleton, not necessarily into this object. id and codeSite are taken from
     * this object, so calling it on the singleton itself just reassigns them. libEqpt becomes the
     * getSN() result. getSerialNumber() also stores the serial on this object before it is copied
     * to the singleton.
     */
    public void setCurrentEqpt(Context context) {
        String adressMac = RessourcesUtils.getMacAddr();
        String adressIp = RessourcesUtils.getIPAddress(true);
        getInstance().setId(id);
        getInstance().setAdresseIp(adressIp);
        getInstance().setAdressMac(adressMac);
        getInstance().setTypeEqpt(3);
        getInstance().setLibEqptString(getSN());
        getInstance().setCodeSite(getCodeSite());
        getInstance().setSerialNumber(getSerialNumber());
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setFreeMemory(float freeMemory) {
        this.freeMemory = freeMemory;
    }

    public void setFreeStorage(float freeStorage) {
        this.freeStorage = freeStorage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLibEqpt(String libEqpt) {
        this.libEqpt = libEqpt;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTotalMemory(float totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setTotalStorage(float totalStorage) {
        this.totalStorage = totalStorage;
    }

    public void setWizzbeInstalledVersion(String wizzbeInstalledVersion) {
        this.wizzbeInstalledVersion = wizzbeInstalledVersion;
    }

    /**
     * arg1 is unused. getTypeEqpt() is auto-unboxed into writeInt.
     */
    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeInt(getId());
        out.writeString(getAdressMac());
        out.writeString(getAdresseIp());
        out.writeString(getLibEqptString());
        out.writeInt(getTypeEqpt());
        out.writeString(getDateDerniereConnexion());
        out.writeInt(getCodeSite());
        out.writeInt(getManageEqptType());
        out.writeString(getIdentifiantInterne());
        out.writeString(getNomEqpt());

    }

    /**
     * Rebuilds through the Parcel constructor, so only the ten parcelled fields are restored.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public EquipementVO createFromParcel(Parcel in) {
            return new EquipementVO(in);
        }

        @Override
        public Object[] newArray(int size) {
            return null;
        }
    };

}
