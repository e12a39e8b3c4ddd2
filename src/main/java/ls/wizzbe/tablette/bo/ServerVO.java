/*
 * Holds the tablet's server connection settings and the parameters the server pushes, kept as one
 * process-wide instance that generateNewServer or setInstance installs and getInstance hands out.
 * populateServerVoWithJson is the main entry point: it applies a system-parameters JSON to host,
 * port, HTTPS, screen, proxy and login settings. Along the way it calls into AppData, WebRequest,
 * the GPS service and the login activity, and it ends by posting broadcast detection or a dismiss
 * to the UI thread. toUrl and isOnCloud turn the host, selectedHost and cloudHost triple into an
 * endpoint or a mode. writeToParcel and readFromParcel move the settings through a Parcel in one
 * fixed field order. The remaining helpers apply per-SSID or general Wi-Fi proxies, pick known
 * Wi-Fi networks and keep proxy credentials.
 */
package ls.wizzbe.tablette.bo;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import selbevan.ls.wifimanagerlib.utils.WifiAdmin;
import selbevan.ls.wifimanagerlib.utils.WifiManagerUtils;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.enumObjects.UserProfilEnum;
import ls.wizzbe.tablette.bo.lists.ProxyList;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.tasks.services.GpsLocationService;
import ls.wizzbe.tablette.tasks.threads.AutoDetectWizzbeBoxThread;
import ls.wizzbe.tablette.tasks.threads.CheckRunningAppThread;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.StringUtils;

/**
 * Settings object that is both Parcelable and Serializable; transient fields are left out of Java
 * serialization and are not written to the parcel either.
 */
public class ServerVO implements Parcelable, Serializable {
	private static final long serialVersionUID = -2539167275524792984L;

	private static final String EXTRA_SERVER = "ls.android.wizzbe.bo.server";
	/**
	 * Shared instance; it stays null until generateNewServer or setInstance runs, so getInstance
	 * can return null early in the app's life.
	 */
	private static ServerVO INSTANCE = null;
	
	private String host;
	private int port;
	
	private String lastLogin;
	private String lastPassword;
	private Date lastConnexion;
	private EquipementVO connectedEquipement;
	private String paramsPassword;
	private String cloudHost;
	private boolean broadcastUp;
	
	/**
	 * The backup host, port, cloud host and broadcast values are only copied through the parcel
	 * and their accessors in this class.
	 */
	private String host_bak;
	private int port_back;
	private String cloudHost_back;
	private boolean broadcastUp_back;
	
	/**
	 * Delay in milliseconds; getDelayScreen may return a per-user value instead of this field.
	 */
	private int delayScreen = 5000;
	private boolean screenServiceActivated = true;
	private boolean amsipServiceActivated = true;
	private boolean automatiqueDownload = true;
	private boolean useHttps = false;
	private boolean httpsCheckCert = false;
	private transient boolean eqptAlreadyInsertInBdd = false;
	
	private transient boolean automatiqueEnrollment = true;
	
	/**
	 * A value of 1 makes setStateGestionModeApp switch CheckRunningAppThread to mode 0.
	 */
	private int modeAppManage = 1;
	private boolean flushDevice = false;
	
	/**
	 * Per-SSID proxy entries; populateServerVoWithJson rebuilds it from the server unless
	 * restoring, and addProxyToListProxy keeps it free of url+SSID duplicates.
	 */
	private ProxyList listOfProxy = new ProxyList();
	
	private boolean shortcutAvailableModeFree = true;
	private boolean shortcutAvailableModeRestrained = true;
	private boolean shortcutAvailableModeExam = true;
	private boolean wizzbeAutomatiqueLaunchAtBoot = false;
	private boolean uncFolderAvailable = false;
	private boolean useWtc = false;
	
	private boolean profilExists = false;
	private boolean alwaysApplyProxy = false;
	private String alwaysProxyAddress = "";
	private String alwaysProxyPort = "";
	private String alwaysProxyException = "";
	private boolean alwaysProxyApplyOutside = false;
	/**
	 * Screen-off timeout in seconds; -1 means the device setting is left untouched, as
	 * setDeviceScreenTimeOut skips that value.
	 */
	private int screenTimeOut = -1;
	private String appLockPassword = null;
	private boolean lockOpenWifi = false;
	private String loginSuffix = null;
	private boolean loginPasswordSave = false;
	private boolean isLoginPasswordSaveActivated = false;
	private boolean isOrpheline = true;
	/**
	 * Browser download policy read by isDownloadInBrowserEnable: 1 allows students only, 2 allows
	 * everyone, and any other value, including the default 0, allows nobody.
	 */
	private int downloadInNav = 0;
	private ProxyList listProxyAuthentication = new ProxyList();


	private transient boolean disconnectedMode = false;
	/**
	 * Field initialisers run before any constructor body, so host is still null here and
	 * selectedHost starts null unless a constructor or setter assigns it.
	 */
	private transient String selectedHost = host;

	/**
	 * An empty string stands for "no server time known"; getServerDateTime turns it into null.
	 */
	private transient String serverDateTime = "";
	private transient WifiManager wifiManager;
	
	/**
	 * Static, so every instance shares it; it is still written to and read from the parcel, so
	 * unparcelling replaces the process-wide value.
	 */
	private static ProxyVO currentProxyVO;

	private boolean saveAuthProxy = false;
	
	private static transient boolean hostHaveChange = false;
	
	public ServerVO() {
	}
	
	/**
	 * Only generateNewServer calls this constructor; it leaves useHttps at its false default and
	 * copies host into selectedHost so both start equal.
	 */
	private ServerVO (final String pHost, final int port, final String pLastLogin, final String pLastPassword, final Date pLastConnexion, final EquipementVO pConnectedEquip, final boolean broadcastUp, final String cloudHost, final String pParamsPassword
			, final int delayServiceScreen, final boolean screenservice, final boolean amsipService, final boolean automatiqueDownloadLoadPhoto, final int modeAppManage, final boolean flushDevice
			, final ProxyList listOfProxy, final boolean shortcutAvailablemodeFree, final boolean shortcutAvailablemodeRestrained, final boolean shortcutAvailablemodeExam
			, final boolean wizzbeAutomatiqueLaunchAtBoot, final boolean uncFolderAvailable, final boolean useWtc, final boolean profilExist, final boolean alwaysApplyProxyValue
			, final String alwaysProxyAddress, final String alwaysProxyPort, final String alwaysProxyException, final boolean alwaysProxyApplyOutside, final int screenTimeOutValue, final String loginSuffix, final boolean loginPasswordSave) {
		this.host = pHost;
		this.port = port;
		
		this.lastLogin = pLastLogin;
		this.lastPassword = pLastPassword;
		this.lastConnexion = pLastConnexion;
		this.connectedEquipement = pConnectedEquip;
		this.broadcastUp = broadcastUp;
		this.cloudHost = cloudHost;
		this.selectedHost = this.host;
		
		this.paramsPassword = pParamsPassword;
		this.delayScreen = delayServiceScreen;
		this.screenServiceActivated = screenservice;
		this.amsipServiceActivated = amsipService;
		this.automatiqueDownload = automatiqueDownloadLoadPhoto;
		this.modeAppManage = modeAppManage;
		this.flushDevice = flushDevice;
		
		this.listOfProxy = listOfProxy;
		
		this.shortcutAvailableModeFree = shortcutAvailablemodeFree;
		this.shortcutAvailableModeRestrained = shortcutAvailablemodeRestrained;
		this.shortcutAvailableModeExam = shortcutAvailablemodeExam;
		this.wizzbeAutomatiqueLaunchAtBoot = wizzbeAutomatiqueLaunchAtBoot;
		this.uncFolderAvailable = uncFolderAvailable;
		this.useWtc = useWtc;
		
		this.profilExists = profilExist;
		
		this.alwaysApplyProxy = alwaysApplyProxyValue;
		this.alwaysProxyAddress = alwaysProxyAddress;
		this.alwaysProxyPort = alwaysProxyPort;
		this.alwaysProxyException = alwaysProxyException;
		this.alwaysProxyApplyOutside = alwaysProxyApplyOutside;
		this.screenTimeOut = screenTimeOutValue;
		this.loginSuffix = loginSuffix;
		this.loginPasswordSave = loginPasswordSave;
	}
	
	/**
	 * Replaces the shared instance with defaults: the host name comes from resources without a
	 * scheme prefix because setHost is not called, port -1 means no explicit port in toString or
	 * toUrl, and 210000 is stored as the screen delay.
	 */
	public static void generateNewServer(final Context context){		
		ServerVO.INSTANCE = new ServerVO(
				context.getString(R.string.preference_server_name_defaultvalue),
				-1,
				null,
				null,
				null,
				null,
				true,
				null,
				context.getString(R.string.preference_secutity_default_code),
				210000,
				false,
				false, 
				false,
				1,
				false,
				new ProxyList(),
				true,
				true, 
				true,
				true,
				false,
				false,
				false,
				false,
				"",
				"",
				"",
				false,
				-1,
				null, 
				false);	
	}
	
	/**
	 * Only the swap of the reference is synchronized; the fields of the returned object are read
	 * and written without locking.
	 */
	public static synchronized ServerVO getInstance() {
		return ServerVO.INSTANCE;
	}

	public static synchronized void setInstance(final ServerVO pInstance) {
		ServerVO.INSTANCE = pInstance;
	}	
	
	public String getSelectedHost() {
		return selectedHost;
	}

	public void setSelectedHost(final String selectedHost) {
		// if you are connected to the cloud
		
		if(this.getCloudHost() != null && (this.getCloudHost() == null || this.getCloudHost().equalsIgnoreCase(selectedHost))) {
			this.selectedHost = selectedHost;
		}else {
			final String tmpPrefix = isUseHttps() ? "https://" : "http://";
			if(selectedHost != null) {
				this.selectedHost = tmpPrefix + selectedHost.replace("http://", "").replace("https://", "");
			}	
		}
	}

	public String getParamsPassword() {
		return paramsPassword;
	}
	
	private void setParamsPassword(final String pParamsPassword) {
		this.paramsPassword = pParamsPassword;
	}
	
	public String getCloudHost() {
		return cloudHost;
	}
	
	public void setCloudHost(final String cloudHost) {
		this.cloudHost = cloudHost;
	}

	public EquipementVO getConnectedEquipement() {
		return connectedEquipement;
	}
	
	public void setConnectedEquipement(final EquipementVO pConnectedEquipement) {
		this.connectedEquipement = pConnectedEquipement;
	}

	public int getPort() {
		return port;
	}
	
	public void setPort(final int port) {
		this.port = port;
	}

	public String getHost() {
		return host;
	}
	
	/**
	 * pHost must be non-null, since replace is called on it. The result also becomes selectedHost.
	 * Because the prefix follows useHttps at call time, setUseHttps has to run before setHost for
	 * the new scheme to appear.
	 */
	public void setHost(final String pHost) {
		final String tmpPrefix = isUseHttps() ? "https://" : "http://";
		
		this.host = tmpPrefix + pHost.replace("http://", "").replace("https://", "");
		this.selectedHost = host;
		// Comparing against the HTTPS default host resource needs AppData.getCurrentContext() to
		// be non-null; a match forces the port to -1 so no port is appended later.
		if(this.host.equalsIgnoreCase(AppData.getCurrentContext().getString(R.string.preference_server_name_defaultvalue_https))) {
			this.port = -1;
		}
	}

	public String getHostForAmsip() {
		return getInstance().getHost().replace("http://", "").replace("https://", "");
	}

	public boolean isBroadcastUp() {
		return broadcastUp;
	}

	public void setBroadcastUp(final boolean broadcastUp) {
		this.broadcastUp = broadcastUp;
	}
	
	public boolean isBroadcastUp_back() {
		return broadcastUp_back;
	}

	public void setBroadcastUp_back(final boolean broadcastUp_back) {
		this.broadcastUp_back = broadcastUp_back;
	}

	public String getLastLogin() {
		return lastLogin;
	}
	
	public void setLastLogin(final String pLastLogin) {
		this.lastLogin = pLastLogin;
	}
	
	public String getLastPassword() {
		return lastPassword;
	}
	
	public void setLastPassword(final String pLastPassword) {
		this.lastPassword = pLastPassword;
	}
	
	private Date getLastConnexion() {
		return lastConnexion;
	}
	
	public void setLastConnexion(final Date pLastConnexion) {
		this.lastConnexion = pLastConnexion;
	}
	
	/**
	 * A per-user refresh value in seconds overrides the stored delay unless it is -1; for example
	 * 30 gives 30000 ms.
	 */
	public int getDelayScreen() {
		if(ConnectionUserVO.getInstance() != null && ConnectionUserVO.getInstance().getSecondeRafraichissement() != -1){
			return ConnectionUserVO.getInstance().getSecondeRafraichissement() * 1000;
		}
		
		return this.delayScreen;
	}
	
	private void setDelayScreen(final int delayScreen) {
		this.delayScreen = delayScreen;
	}
	
	public boolean isScreenServiceActivated() {
		return screenServiceActivated;
	}
	
	private void setScreenServiceActivated(final boolean screenServiceActivated) {
		this.screenServiceActivated = screenServiceActivated;
	}

	public boolean isAmsipServiceActivated() {
		return amsipServiceActivated;
	}

	/**
	 * Turning the service off also shuts down and clears the AMSIP object held by AppData, so the
	 * flag and the live instance stay in step.
	 */
	private void setAmsipServiceActivated(final boolean amsipServiceActivated) {
		this.amsipServiceActivated = amsipServiceActivated;
		if(!this.amsipServiceActivated && AppData.getInstanciationAmsipClass() != null) {
			AppData.getInstanciationAmsipClass().onDestroy(null);
			AppData.setInstanciationAmsipClass(null);
		}
	}
	
	public boolean isAutomatiqueDownload() {
		return automatiqueDownload;
	}

	private void setAutomatiqueDownload(final boolean automatiqueDownload) {
		this.automatiqueDownload = automatiqueDownload;
	}
	
	public int getModeAppManage() {
		return modeAppManage;
	}

	private void setModeAppManage(final int modeAppManage) {
		this.modeAppManage = modeAppManage;
	}
	
	public boolean isFlushDevice() {
		return flushDevice;
	}
	
	private void setFlushDevice(final boolean flushDevice) {
		this.flushDevice = flushDevice;
	}
	
	/**
	 * Only modeAppManage 1 has an effect; any other value leaves CheckRunningAppThread's mode as
	 * it is.
	 */
	public void setStateGestionModeApp() {
		if(this.modeAppManage == 1) {
			CheckRunningAppThread.setModeApp(0);
		}
	}

	@Override
	public String toString() {
		String out = "";
	
		if(getPort() != -1) {
			out = String.format(Locale.getDefault(), "%s:%d", getHost(), getPort());
		}else {
			out = getHost();
		}
		
		return out;
	}
	
	public String toUrl() {
		final String prefix = isUseHttps() ? "https://" : "http://";
		String out = "";

		if(getSelectedHost().equalsIgnoreCase(getCloudHost())){
			out = getSelectedHost();
		}else{
			final String outPort = getPort() == -1 ? "" : ":" + getPort();
			
			out = String.format(Locale.getDefault(), "%s%s", prefix + getSelectedHost().replace("http://", "").replace("https://", ""), outPort);
		}
		
		// The test uses the port field. At 8082 no suffix is added; otherwise "/ws" is added only
		// when the URL lacks it and either a non-cloud host is selected or host itself is the
		// cloud host.
		if(this.port != 8082){
			if((!getSelectedHost().equalsIgnoreCase(getCloudHost()) || getHost().equalsIgnoreCase(getCloudHost())) && !out.contains("/ws")) {
				out += "/ws";				
			}
		}
		
		if(out.endsWith("/")){
			out = out.substring(0, out.length() - 1);
		}
		
		return out;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeString(this.getHost());
		parcel.writeString(this.getHost_bak());
		parcel.writeInt(this.getPort());
		parcel.writeInt(this.getPort_back());
		parcel.writeString(this.getLastLogin());
		parcel.writeString(this.getLastPassword());
		// The date travels as a formatted string and is turned back into a Date with
		// RessourcesUtils.parseDate on read.
		parcel.writeString(RessourcesUtils.formatDate(this.getLastConnexion()));
		parcel.writeParcelable((this.getConnectedEquipement() instanceof Parcelable) ? this.getConnectedEquipement() : this.getConnectedEquipement(), flags);
		parcel.writeByte((byte) (this.isBroadcastUp() ? 1 : 0));
		parcel.writeByte((byte) (this.isBroadcastUp_back() ? 1 : 0));
		parcel.writeString(this.getCloudHost());
		parcel.writeString(this.getCloudHost_back());
		parcel.writeString(this.getParamsPassword());
		parcel.writeInt(this.delayScreen);
		parcel.writeByte((byte) (this.isScreenServiceActivated() ? 1 : 0));
		parcel.writeByte((byte) (this.isAmsipServiceActivated() ? 1 : 0));
		parcel.writeByte((byte) (this.isAutomatiqueDownload() ? 1 : 0));
		parcel.writeInt(this.getModeAppManage());
		parcel.writeByte((byte) (this.isFlushDevice() ? 1 : 0));
	 	// Proxy lists are written as nested Parcelables and read back with ProxyList's class
	 	// loader.
	 	parcel.writeParcelable((this.getListOfProxy() instanceof Parcelable) ? this.getListOfProxy() : new ProxyList(this.getListOfProxy()), flags);
	 	parcel.writeByte((byte) (this.isShortcutAvailableModeFree() ? 1 : 0));
		parcel.writeByte((byte) (this.isShortcutAvailableModeRestrained() ? 1 : 0));
		parcel.writeByte((byte) (this.isShortcutAvailableModeExam() ? 1 : 0));
		parcel.writeByte((byte) (this.isWizzbeAutomatiqueLaunchAtBoot() ? 1 : 0));
		parcel.writeByte((byte) (this.isUncFolderAvailable() ? 1 : 0));
		parcel.writeByte((byte) (this.isUseWtc() ? 1 : 0));
		parcel.writeByte((byte) (this.isProfilExists() ? 1 : 0));
		parcel.writeByte((byte) (this.isAlwaysApplyProxy() ? 1 : 0));
		parcel.writeString(this.getAlwaysProxyAddress());
		parcel.writeString(this.getAlwaysProxyPort());
		parcel.writeString(this.getAlwaysProxyException());
		parcel.writeByte((byte) (this.isAlwaysProxyApplyOutside() ? 1 : 0));
		parcel.writeInt(this.getScreenTimeOut());
		parcel.writeString(this.getLoginSuffix());
		parcel.writeByte((byte) (this.isLoginPasswordSave() ? 1 : 0));
		parcel.writeByte((byte) (this.isLoginPasswordSaveActivated() ? 1 : 0));
		parcel.writeByte((byte) (this.getLockOpenWifi() ? 1 : 0));
		parcel.writeString(this.getAppLockPassword());
		parcel.writeByte((byte) (this.isUseHttps() ? 1 : 0));
		parcel.writeByte((byte) (this.isHttpsCheckCert() ? 1 : 0));

		parcel.writeByte((byte) (this.isOrpheline() ? 1 : 0));
		parcel.writeByte((byte) (this.isProfilExists() ? 1 : 0));
		parcel.writeParcelable((this.getListProxyAuthentication() instanceof Parcelable) ? this.getListProxyAuthentication() : new ProxyList(this.getListProxyAuthentication()), flags);
		// The shared current proxy travels with the instance even though it is a static field.
		parcel.writeParcelable(ServerVO.getCurrentProxyVO(), flags);
		parcel.writeInt(this.getDownloadInNav());
		parcel.writeByte((byte) (this.isSaveAuthProxy() ? 1 : 0));
	}
	
	/**
	 * Values are restored through the setters, so their side effects run too. setHost prefixes the
	 * scheme from the useHttps value held at that moment, which is read later in this sequence.
	 * setAmsipServiceActivated may tear down AMSIP, setScreenTimeOut writes the device setting,
	 * and setLoginSuffix and setLoginPasswordSave refresh the login activity if one exists.
	 */
	private void readFromParcel(final Parcel parcel) {
		this.setHost(parcel.readString());
		this.setHost_bak(parcel.readString());
		this.setPort(parcel.readInt());
		this.setPort_back(parcel.readInt());
		// selectedHost is rebuilt from the freshly read host so that both fields agree before the
		// cloud host is known.
		this.setSelectedHost(this.host);
		this.setLastLogin(parcel.readString());
		this.setLastPassword(parcel.readString());
		this.setLastConnexion(RessourcesUtils.parseDate(parcel.readString()));
		this.setConnectedEquipement((EquipementVO) parcel.readParcelable(EquipementVO.class.getClassLoader()));
		this.setBroadcastUp(parcel.readByte() == 1);
		this.setBroadcastUp_back(parcel.readByte() == 1);
		this.setCloudHost(parcel.readString());
		this.setCloudHost_back(parcel.readString());
		this.setParamsPassword(parcel.readString());
		this.setDelayScreen(parcel.readInt());
		this.setScreenServiceActivated(parcel.readByte() == 1);
		this.setAmsipServiceActivated(parcel.readByte() == 1);
		this.setAutomatiqueDownload(parcel.readByte() == 1);
		this.setModeAppManage(parcel.readInt());
		this.setFlushDevice(parcel.readByte() == 1);
		
		this.setListOfProxy((ProxyList) parcel.readParcelable(ProxyList.class.getClassLoader()));
		this.setShortcutAvailableModeFree(parcel.readByte() == 1);
		this.setShortcutAvailableModeRestrained(parcel.readByte() == 1);
		this.setShortcutAvailableModeExam(parcel.readByte() == 1);
		this.setWizzbeAutomatiqueLaunchAtBoot(parcel.readByte() == 1);
		this.setUncFolderAvailable(parcel.readByte() == 1);
		this.setUseWtc(parcel.readByte() == 1);
		this.setProfilExists(parcel.readByte() == 1);
		this.setAlwaysApplyProxy(parcel.readByte() == 1);
		this.setAlwaysProxyAddress(parcel.readString());
		this.setAlwaysProxyPort(parcel.readString());
		this.setAlwaysProxyException(parcel.readString());
		this.setAlwaysProxyApplyOutside(parcel.readByte() == 1);
		this.setScreenTimeOut(parcel.readInt());
		this.setLoginSuffix(parcel.readString());
		// Passing false as the restoring flag lets the login screen refresh its password-save
		// display.
		this.setLoginPasswordSave(parcel.readByte() == 1, false);
		this.setIsLoginPasswordSaveActivated(parcel.readByte() == 1);
		this.setLockOpenWifi(parcel.readByte() == 1);
		this.setAppLockPassword(parcel.readString());
		this.setUseHttps(parcel.readByte() == 1);
		this.setHttpsCheckCert(parcel.readByte() == 1);
		this.setIsOrpheline(parcel.readByte() == 1);
		this.setProfilExists(parcel.readByte() == 1);
		this.setListProxyAuthentication((ProxyList) parcel.readParcelable(ProxyList.class.getClassLoader()));
		// Reading a parcel overwrites the process-wide current proxy.
		ServerVO.setCurrentProxyVO((ProxyVO) parcel.readParcelable(ProxyVO.class.getClassLoader()));
		this.setDownloadInNav(parcel.readInt());
		this.setSaveAuthProxy(parcel.readByte() == 1);
	}

	private ProxyList getListOfProxy() {
		return listOfProxy;
	}
	
	public void setListOfProxy(final ProxyList listOfProxy) {
		this.listOfProxy = listOfProxy;
	}

	private void initListOfProxy() {
		this.listOfProxy = new ProxyList();
	}
	
	public String getServerDateTime() {
		// Returns null instead of the empty string so callers can test for a missing server time
		// with a null check.
		if(serverDateTime.equalsIgnoreCase("")){
			return null;
		}else{
			return serverDateTime;
		}
	}

	public void setServerDateTime(final String serverDateTime) {
		this.serverDateTime = serverDateTime;
	}
	
	/**
	 * The keys password, screenServiceActivated, amsipServiceActivated, automatiqueDownload and
	 * modeAppManage are read without a has check, and Gson's get returns null for missing keys, so
	 * they must be present. restoreOperation true keeps the stored proxy list and suppresses the
	 * login-screen refresh for the password-save flag. A malformed wifiShortcutSettings string
	 * raises the declared JSONException.
	 */
	public void populateServerVoWithJson(final Context activityContext, final boolean restoreOperation, final JsonObject sysParamsInfoJson) throws JSONException {
		// Set when the host moves to a server address, or when HTTPS or certificate checking is
		// newly switched on; it chooses between relaunching broadcast detection and dismissing the
		// detection dialog at the end.
		boolean needReverseLookup = false;
		String oldWizzbeCloudAdress = cloudHost;
		
		this.setParamsPassword(sysParamsInfoJson.get("password").getAsString());
		
		boolean isAddressPrimary = false;

		// The cloud address is updated only while the selected host is not already the cloud host.
		// Any error is logged and processing goes on with the old value.
		try {
			if(!getSelectedHost().equalsIgnoreCase(getCloudHost()) && !sysParamsInfoJson.get("addressCloud").isJsonNull()) {
				oldWizzbeCloudAdress = this.cloudHost;
			
				final String newWizzbeCloudAdress = sysParamsInfoJson.get("addressCloud").getAsString();
				this.setCloudHost(newWizzbeCloudAdress);
				
				// A first cloud address or a different one makes WebRequest re-check orphan tablet
				// data.
				if(oldWizzbeCloudAdress == null || !oldWizzbeCloudAdress.equalsIgnoreCase(newWizzbeCloudAdress)) {
					// we need to check tab
					WebRequest.checkDatasFromMajlogForOrphanTab();
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// The primary address replaces the host only when not on the cloud host, the key set
		// includes profilExists, the address differs from the current one, and broadcast is down
		// or the last broadcast failed.
		if(!getSelectedHost().equalsIgnoreCase(getCloudHost()) && sysParamsInfoJson.has("profilExists") && sysParamsInfoJson.has("addressPrimary") && !sysParamsInfoJson.get("addressPrimary").isJsonNull()) {
			if(!getSelectedHost().equalsIgnoreCase(sysParamsInfoJson.get("addressPrimary").getAsString()) && (!isBroadcastUp() || AutoDetectWizzbeBoxThread.isLastBroadcastHaveFailed()) && sysParamsInfoJson.get("addressPrimary") != null){
				if(!sysParamsInfoJson.get("addressPrimary").getAsString().equalsIgnoreCase("")){
					final String host = sysParamsInfoJson.get("addressPrimary").getAsString();
					final boolean needApplyNewHost;

					if(StringUtils.countOccurrencesOf(host, ":") >= 1) {
						needApplyNewHost = true;
					}else {
						needApplyNewHost = false;
					}

					this.setSelectedHost(needApplyNewHost ? host.substring(0, host.lastIndexOf(":")) : host);

					// setHost adds the scheme again and writes selectedHost a second time, so both
					// fields end up with the same prefixed value.
					this.setHost(getSelectedHost());
					final int port = needApplyNewHost ? Integer.parseInt(host.substring(host.lastIndexOf(":") + 1, host.length())) : -1;
					this.setPort(port);
					
					// Leaving the cloud for a server address asks for a fresh broadcast detection
					// at the end of this method.
					if(!isOnCloud()) {
						needReverseLookup = true;
					}
				}
			}
		}
		
		// True when the current selected host contains the primary address as a substring; it lets
		// a false useHttps value be applied below.
		if(sysParamsInfoJson.has("addressPrimary") && !sysParamsInfoJson.get("addressPrimary").isJsonNull() && !sysParamsInfoJson.get("addressPrimary").getAsString().equalsIgnoreCase("")) {
			isAddressPrimary = this.getSelectedHost().contains(sysParamsInfoJson.get("addressPrimary").getAsString());
		}

		// On the cloud the delay is fixed at 240000 ms. Otherwise the server's seconds are
		// multiplied by 1000, e.g. 60 gives 60000, and a missing or non-numeric value falls back
		// to 240000.
		if(isOnCloud()){
			this.setDelayScreen(240000);
		}else{
			try{
				this.setDelayScreen(sysParamsInfoJson.get("delayScreen").getAsInt() * 1000);
	        }catch(Exception e) {
	        	e.printStackTrace();
	        	this.setDelayScreen(240000);
	        }
		}
		
		// setAmsipServiceActivated may shut down the running AMSIP instance when the server turns
		// it off.
		this.setScreenServiceActivated(sysParamsInfoJson.get("screenServiceActivated").getAsBoolean());
		
		this.setAmsipServiceActivated(sysParamsInfoJson.get("amsipServiceActivated").getAsBoolean());
		
		this.setAutomatiqueDownload(sysParamsInfoJson.get("automatiqueDownload").getAsBoolean());
		
		if(sysParamsInfoJson.has("flushDevice")) {
			this.setFlushDevice(sysParamsInfoJson.get("flushDevice").getAsBoolean());						
		}
		
		if(!sysParamsInfoJson.get("modeAppManage").isJsonNull()) {
			this.setModeAppManage(sysParamsInfoJson.get("modeAppManage").getAsInt());			
		}
		
		// Keeps the profile flag from before this update; when no proxy settings arrive, a
		// previously existing profile is the reason to clear the applied proxy.
		boolean changeOfProfile = this.profilExists;
		if(sysParamsInfoJson.has("profilExists") && !sysParamsInfoJson.get("profilExists").isJsonNull()){
			this.setProfilExists(sysParamsInfoJson.get("profilExists").getAsBoolean());
		}
		
		if(sysParamsInfoJson.has("wifiShortcutSettings") && !sysParamsInfoJson.get("wifiShortcutSettings").isJsonNull()){	                	
			// The shortcut settings arrive as a JSON string, parsed with org.json and then applied
			// to the current app mode right away.
			this.setShortcutSettings(new JSONObject(sysParamsInfoJson.get("wifiShortcutSettings").getAsString()));	
			CheckRunningAppThread.gestionShortcutWifi(CheckRunningAppThread.getAppMode());
		}
		
        if(sysParamsInfoJson.has("automatiqueEnrollment") && !sysParamsInfoJson.get("automatiqueEnrollment").isJsonNull()){
        	this.setAutomatiqueEnrollment(sysParamsInfoJson.get("automatiqueEnrollment").getAsBoolean());
        }
        		
		if(sysParamsInfoJson.has("eqptAlreadyInBdd") && !sysParamsInfoJson.get("eqptAlreadyInBdd").isJsonNull()){
        	this.setEqptAlreadyInsertInBdd(sysParamsInfoJson.get("eqptAlreadyInBdd").getAsBoolean());
        }
		
		if(sysParamsInfoJson.has("wizzbeAutomatiqueLaunchAtBoot") && !sysParamsInfoJson.get("wizzbeAutomatiqueLaunchAtBoot").isJsonNull()){
			this.setWizzbeAutomatiqueLaunchAtBoot(sysParamsInfoJson.get("wizzbeAutomatiqueLaunchAtBoot").getAsBoolean());
		}
		
		if(sysParamsInfoJson.has("uncFolderAvailable") && !sysParamsInfoJson.get("uncFolderAvailable").isJsonNull()){
			this.setUncFolderAvailable(sysParamsInfoJson.get("uncFolderAvailable").getAsBoolean());
		}
		
		if(sysParamsInfoJson.has("LastVersionWizzbe") && !sysParamsInfoJson.get("LastVersionWizzbe").isJsonNull()){
			AppData.setApplicationIsUpdate(sysParamsInfoJson.get("LastVersionWizzbe").getAsString(), activityContext);
		}
		
		if(sysParamsInfoJson.has("alwaysApplyProxy") && !sysParamsInfoJson.get("alwaysApplyProxy").isJsonNull()){
			this.setAlwaysApplyProxy(sysParamsInfoJson.get("alwaysApplyProxy").getAsBoolean());
		}
		
		if(sysParamsInfoJson.has("alwaysProxyAddress") && !sysParamsInfoJson.get("alwaysProxyAddress").isJsonNull()){
			this.setAlwaysProxyAddress(sysParamsInfoJson.get("alwaysProxyAddress").getAsString());
		}
		
		if(sysParamsInfoJson.has("alwaysProxyPort") && !sysParamsInfoJson.get("alwaysProxyPort").isJsonNull()){
			this.setAlwaysProxyPort(sysParamsInfoJson.get("alwaysProxyPort").getAsString());
		}
		
		if(sysParamsInfoJson.has("alwaysProxyException") && !sysParamsInfoJson.get("alwaysProxyException").isJsonNull()){
			// The exception list is stored with semicolons turned into commas, the same conversion
			// applied to per-SSID proxies.
			this.setAlwaysProxyException(sysParamsInfoJson.get("alwaysProxyException").getAsString().replaceAll(";", ","));
		}
		
		if(sysParamsInfoJson.has("alwaysProxyApplyOutside") && !sysParamsInfoJson.get("alwaysProxyApplyOutside").isJsonNull()){
			this.setAlwaysProxyApplyOutside(sysParamsInfoJson.get("alwaysProxyApplyOutside").getAsBoolean());
		}

		if(sysParamsInfoJson.has("standByTimeoutBatterie") && !sysParamsInfoJson.get("standByTimeoutBatterie").isJsonNull()){
			// setScreenTimeOut also writes the device screen-off timeout at once.
			this.setScreenTimeOut(sysParamsInfoJson.get("standByTimeoutBatterie").getAsInt());
		}
		
		// A missing suffix clears the stored one; both branches make the login activity refresh
		// its suffix display.
		if(sysParamsInfoJson.has("loginSuffix") && !sysParamsInfoJson.get("loginSuffix").isJsonNull()){
			this.setLoginSuffix(sysParamsInfoJson.get("loginSuffix").getAsString());
		}else {
			this.setLoginSuffix(null);
		}
		
		if(sysParamsInfoJson.has("loginPasswordSave") && !sysParamsInfoJson.get("loginPasswordSave").isJsonNull()){
			this.setLoginPasswordSave(sysParamsInfoJson.get("loginPasswordSave").getAsBoolean(), restoreOperation);
		}else {
			this.setLoginPasswordSave(false, restoreOperation);
		}
		
		if(sysParamsInfoJson.has("lockOpenWifi") && !sysParamsInfoJson.get("lockOpenWifi").isJsonNull()){
			this.setLockOpenWifi(sysParamsInfoJson.get("lockOpenWifi").getAsBoolean());
		}
		
		if(sysParamsInfoJson.has("appLockPassword") && !sysParamsInfoJson.get("appLockPassword").isJsonNull()){
			this.setAppLockPassword(sysParamsInfoJson.get("appLockPassword").getAsString());
		}else {
			this.setAppLockPassword(null);
		}
		
		// HTTPS is applied when the server asks for it, or when the current host is the primary
		// address, which is the only case where a false value is taken.
		if(sysParamsInfoJson.has("useHttps") && !sysParamsInfoJson.get("useHttps").isJsonNull() && (sysParamsInfoJson.get("useHttps").getAsBoolean() || isAddressPrimary)) {
			if(!needReverseLookup) {
				// Switching from HTTP to HTTPS requires a new detection, unless one is already
				// pending.
				needReverseLookup = !useHttps && sysParamsInfoJson.get("useHttps").getAsBoolean();
			}

			// Any flip of the HTTPS flag changes the URLs in use, so orphan tablet data is
			// re-checked.
			final boolean changeOfHost = useHttps != sysParamsInfoJson.get("useHttps").getAsBoolean();
			if(changeOfHost) {
				WebRequest.checkDatasFromMajlogForOrphanTab();
			}
			
			this.setUseHttps(sysParamsInfoJson.get("useHttps").getAsBoolean());
		}
		
		if(sysParamsInfoJson.has("verifyHttpsCert") && !sysParamsInfoJson.get("verifyHttpsCert").isJsonNull()){
			// Newly enabling certificate checks also requests detection; a missing key turns
			// checking off.
			needReverseLookup |= !httpsCheckCert && sysParamsInfoJson.get("verifyHttpsCert").getAsBoolean();

			this.setHttpsCheckCert(sysParamsInfoJson.get("verifyHttpsCert").getAsBoolean());
		}else {
			this.setHttpsCheckCert(false);
		}
		
		if(!GpsLocationService.isGpsOn(activityContext)) {
			MessageDispatcher.showNeedToActivateGPS(AppData.getLoginActivity());
		}
				
		// The per-SSID list is cleared first so that the server's list replaces it, with
		// duplicates dropped by addProxyToListProxy.
		if(!restoreOperation) {
			initListOfProxy();
			if(sysParamsInfoJson.has("wifiProxySettings") && !sysParamsInfoJson.get("wifiProxySettings").isJsonNull()) {
				try {
					// The Gson array is turned back into text and parsed with org.json; each
					// object is then mapped to a ProxyVO by Gson.
					final String proxyForms = sysParamsInfoJson.getAsJsonArray("wifiProxySettings").toString();
		        	
		        	// An empty array still serialises as "[]", so it goes through the loop zero
		        	// times and on to setWifiProxySettings with an empty list.
		        	if(proxyForms != null && !proxyForms.equalsIgnoreCase("")) {
		        		final JSONArray proxyFormsArray = new JSONArray(proxyForms);
		        		
		        		ProxyVO tmpProxyVO;
		        		JSONObject proxyFormObject;
						for(int i = 0; i < proxyFormsArray.length(); i++) {
		                	proxyFormObject = proxyFormsArray.getJSONObject(i);
		                	
		                	tmpProxyVO = new Gson().fromJson(proxyFormObject.toString(), ProxyVO.class);
		                	tmpProxyVO.setProxyException(tmpProxyVO.getProxyException().replaceAll(";", ","));		                	

		                	this.addProxyToListProxy(tmpProxyVO);
		                }

		                this.setWifiProxySettings(activityContext);		        		
		        	}else {
		        		if(this.isProfilExists()) {
		        			this.unsetWifiProxySettings(activityContext);      		
		        		}
		        	}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// Without per-SSID settings the general proxy is applied when configured;
				// otherwise, if a profile existed before this update, the current proxy is
				// forgotten and the device proxy is removed.
				if(this.alwaysApplyProxy) {
					this.setWifiProxySettings(activityContext);
				}else {
					if(changeOfProfile) {
						setCurrentProxyVO(null);
						this.unsetWifiProxySettings(activityContext);							
					}
				}
			}
		}

		if(sysParamsInfoJson.has("downloadInNav") && !sysParamsInfoJson.get("downloadInNav").isJsonNull()){
			this.setDownloadInNav(sysParamsInfoJson.get("downloadInNav").getAsInt());
		}

		if(sysParamsInfoJson.has("saveAuthProxy") && !sysParamsInfoJson.get("saveAuthProxy").isJsonNull()){
			this.setSaveAuthProxy(sysParamsInfoJson.get("saveAuthProxy").getAsBoolean());
		}

		// Starts the GPS service when it is not running and an equipment instance exists;
		// otherwise it asks the service for coordinates. Both paths need a non-null login
		// activity.
		if(GpsLocationService.getINSTANCE() == null && EquipementVO.getInstance() != null) {
			Intent tmpIntent = new Intent(AppData.getLoginActivity(), GpsLocationService.class);
			AppData.getLoginActivity().startService(tmpIntent);		
		}else {
			GpsLocationService.getGPSCoordinateFormActivity(AppData.getLoginActivity());
		}

		// The follow-up UI work is posted to the main thread because this method can run off it.
		if(needReverseLookup) {
			AppData.getLoginActivity().runOnUiThread(() -> AppData.getLoginActivity().launchBroadCastDetection());
		}else {
			AppData.getLoginActivity().runOnUiThread(() -> MessageDispatcher.dismissThreadDetectServeur(AppData.getLoginActivity()));
		}
	}
	
	/**
	 * Only acts when the device currently has proxy parameters, using a blank ProxyVO to clear
	 * them.
	 */
	private void unsetWifiProxySettings(final Context context){
		if(RessourcesUtils.haveProxyParams(context)) {
			final ProxyVO tmpProxyVO = new ProxyVO();
			tmpProxyVO.unsetWifiProxySettings(context);		
		}
	}
	
	/**
	 * Does nothing unless the device is online with a known SSID. In per-SSID mode every entry
	 * whose SSID matches exactly, case-sensitively, and differs from the active settings is
	 * applied in list order, so the last match wins. An entry with an empty URL or port removes
	 * the proxy instead.
	 */
	public void setWifiProxySettings(final Context context){
		String actualSSID = RessourcesUtils.isOnline(context) ? RessourcesUtils.getSSIDofWifi(context) : null;
		
		if(actualSSID != null){
			if(!alwaysApplyProxy){
				if(listOfProxy != null && listOfProxy.size() > 0){
					for (final ProxyVO iProxyVO : listOfProxy) {					
						if(iProxyVO.getSsid().compareTo(actualSSID) == 0 && RessourcesUtils.isProxyParamsDifferents(context, iProxyVO)){
							if(!iProxyVO.getProxyUrl().equalsIgnoreCase("") && !iProxyVO.getProxyPort().equalsIgnoreCase("")){
								iProxyVO.setWifiProxySettings(context);
								setCurrentProxyVO(iProxyVO);
							}else {
								this.unsetWifiProxySettings(context);
							}						
						}
					}
				}
			}else {
				// Equivalent to "not on the cloud, or allowed outside": the general proxy is
				// removed only when on the cloud without the outside flag.
				if(!isOnCloud() || (isOnCloud() && alwaysProxyApplyOutside)) {
					applyAlwaysGeneralProxy(context, actualSSID);
				}else {
					this.unsetWifiProxySettings(context);
				}
			}
		}
	}
	
	/**
	 * Two entries count as the same when both URL and SSID match ignoring case; the first one kept
	 * wins and later duplicates are dropped.
	 */
	private void addProxyToListProxy(final ProxyVO proxyVO){
		boolean proxyAlreadyInList = false;		
		for (final ProxyVO iProxyVOInList : listOfProxy) {
			if(proxyVO.getProxyUrl().equalsIgnoreCase(iProxyVOInList.getProxyUrl())){
				if(proxyVO.getSsid().equalsIgnoreCase(iProxyVOInList.getSsid())) {
					proxyAlreadyInList = true;
				}
			}
		}
		
		if(!proxyAlreadyInList){
			proxyVO.setProxyException(proxyVO.getProxyException().replaceAll(";", ","));
			listOfProxy.add(proxyVO);	
		}						
	}
	
	public boolean isShortcutAvailableModeRestrained() {
		return shortcutAvailableModeRestrained;
	}

	private void setShortcutAvailableModeRestrained(final boolean shortcutAvailablemode) {
		this.shortcutAvailableModeRestrained = shortcutAvailablemode;
	}

	public boolean isShortcutAvailableModeExam() {
		return shortcutAvailableModeExam;
	}

	private void setShortcutAvailableModeExam(final boolean shortcutAvailablemodeExam) {
		this.shortcutAvailableModeExam = shortcutAvailablemodeExam;
	}

	public boolean isShortcutAvailableModeFree() {
		return shortcutAvailableModeFree;
	}

	private void setShortcutAvailableModeFree(final boolean shortcutAvailableModeFree) {
		this.shortcutAvailableModeFree = shortcutAvailableModeFree;
	}
	
	/**
	 * Each key is optional, and 1 enables a mode while any other integer disables it. A
	 * non-integer value throws, which is caught, so the keys after it are skipped.
	 */
	private void setShortcutSettings(final JSONObject shortcutSetting){
		try{
			if(shortcutSetting.has("free")){
				this.setShortcutAvailableModeFree(shortcutSetting.getInt("free") == 1);
			}
			
			if(shortcutSetting.has("restrained")){
				this.setShortcutAvailableModeRestrained(shortcutSetting.getInt("restrained") == 1);
			}
			
			if(shortcutSetting.has("exam")){
				this.setShortcutAvailableModeExam(shortcutSetting.getInt("exam") == 1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean isWizzbeAutomatiqueLaunchAtBoot() {
		return wizzbeAutomatiqueLaunchAtBoot;
	}

	private void setWizzbeAutomatiqueLaunchAtBoot(final boolean wizzbeAutomatiqueLaunchAtBoot) {
		this.wizzbeAutomatiqueLaunchAtBoot = wizzbeAutomatiqueLaunchAtBoot;
	}

	public boolean isUncFolderAvailable() {
		return uncFolderAvailable;
	}

	private void setUncFolderAvailable(final boolean uncFolderAvailable) {
		this.uncFolderAvailable = uncFolderAvailable;
	}
	
	public boolean isUseWtc() {
		return useWtc;
	}

	public void setUseWtc(final boolean useWtc) {
		this.useWtc = useWtc;
	}
	
	public boolean isAutomatiqueEnrollment() {
		return automatiqueEnrollment;
	}

	private void setAutomatiqueEnrollment(final boolean automatiqueEnrollment) {
		this.automatiqueEnrollment = automatiqueEnrollment;
	}
	
	public boolean isDisconnectedMode() {
		return disconnectedMode;
	}

	public void setDisconnectedMode(final boolean disconnectedMode) {
		this.disconnectedMode = disconnectedMode;
	}
	
	/**
	 * Returns a fixed value whatever the server settings are.
	 */
	public int getTimeOutValue() {
		return 15000;
	}
	
	public boolean isEqptAlreadyInsertInBdd() {
		return eqptAlreadyInsertInBdd;
	}

	private void setEqptAlreadyInsertInBdd(final boolean eqptAlreadyInsertInBdd) {
		this.eqptAlreadyInsertInBdd = eqptAlreadyInsertInBdd;
	}
	
	private boolean isProfilExists() {
		return profilExists;
	}

	private void setProfilExists(final boolean profilExists) {
		this.profilExists = profilExists;
	}
	
	private boolean isAlwaysApplyProxy() {
		return alwaysApplyProxy;
	}

	private void setAlwaysApplyProxy(final boolean alwaysApplyProxy) {
		this.alwaysApplyProxy = alwaysApplyProxy;
	}

	private String getAlwaysProxyAddress() {
		return alwaysProxyAddress;
	}

	private void setAlwaysProxyAddress(final String alwaysProxyAddress) {
		this.alwaysProxyAddress = alwaysProxyAddress;
	}

	private String getAlwaysProxyPort() {
		return alwaysProxyPort;
	}

	private void setAlwaysProxyPort(final String alwaysProxyPort) {
		this.alwaysProxyPort = alwaysProxyPort;
	}

	private String getAlwaysProxyException() {
		return alwaysProxyException;
	}

	private void setAlwaysProxyException(final String alwaysProxyException) {
		this.alwaysProxyException = alwaysProxyException;
	}
	
	/**
	 * Builds a proxy from the general address, port and exceptions bound to the current SSID, and
	 * applies it and records it as current only when it differs from the device's active settings.
	 */
	private void applyAlwaysGeneralProxy(final Context context, final String ssid){
		final ProxyVO tmpProxyVO = new ProxyVO(ssid, "", alwaysProxyAddress, alwaysProxyPort, alwaysProxyException);
		if(RessourcesUtils.isProxyParamsDifferents(context, tmpProxyVO)){
			tmpProxyVO.setWifiProxySettings(context);
			setCurrentProxyVO(tmpProxyVO);
		}
	}

	private boolean isAlwaysProxyApplyOutside() {
		return alwaysProxyApplyOutside;
	}

	private void setAlwaysProxyApplyOutside(final boolean alwaysProxyApplyOutside) {
		this.alwaysProxyApplyOutside = alwaysProxyApplyOutside;
	}
	
	private int getScreenTimeOut() {
		return screenTimeOut;
	}

	/**
	 * Writing the value also pushes it to the device, which needs AppData.getCurrentContext() to
	 * be non-null.
	 */
	private void setScreenTimeOut(final int screenTimeOut) {
		this.screenTimeOut = screenTimeOut;
		
		setDeviceScreenTimeOut(AppData.getCurrentContext());
	}

	/**
	 * The stored seconds become milliseconds for the system setting, e.g. 120 gives 120000.
	 * Settings.System.putInt throws without permission to write settings, and that error is only
	 * logged.
	 */
	private void setDeviceScreenTimeOut(final Context context) {
		try{
			if(getScreenTimeOut() != -1) {
				Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, getScreenTimeOut() * 1000);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean isHttpsCheckCert() {
		return httpsCheckCert;
	}

	public void setHttpsCheckCert(final boolean httpsCheckCert) {
		this.httpsCheckCert = httpsCheckCert;
	}

	public String getAppLockPassword() {
		return appLockPassword;
	}

	public void setAppLockPassword(final String appLockPassword) {
		this.appLockPassword = appLockPassword;
	}

	public boolean getLockOpenWifi() {
		return lockOpenWifi;
	}

	private void setLockOpenWifi(final boolean lockOpenWifi) {
		this.lockOpenWifi = lockOpenWifi;
	}

	public boolean isUseHttps() {
		return useHttps;
	}

	public void setUseHttps(final boolean useHttps) {
		this.useHttps = useHttps;
	}
	
	public boolean isLoginPasswordSave() {
		return loginPasswordSave;
	}

	/**
	 * restoring true skips the login screen refresh, which is how restores and parcel reads avoid
	 * UI work, except readFromParcel, which passes false.
	 */
	public void setLoginPasswordSave(final boolean loginPasswordSave, final boolean restoring) {
		this.loginPasswordSave = loginPasswordSave;
		
		if(AppData.getLoginActivity() != null && !restoring) {
			AppData.getLoginActivity().managePasswordSaveDisplay(true);
		}
	}
	
	public boolean isLoginPasswordSaveActivated() {
		return isLoginPasswordSaveActivated;
	}

	public void setIsLoginPasswordSaveActivated(final boolean loginPasswordSaveActivated) {
		this.isLoginPasswordSaveActivated = loginPasswordSaveActivated;
	}

	public boolean isOrpheline() {
		return isOrpheline;
	}

	public void setIsOrpheline(final boolean isOrpheline) {
		this.isOrpheline = isOrpheline;
	}
	
	public String getLoginSuffix() {
		return loginSuffix;
	}

	private void setLoginSuffix(final String loginSuffix) {
		this.loginSuffix = loginSuffix;
		
		if(AppData.getLoginActivity() != null){
			AppData.getLoginActivity().setSuffixLogin();
		}
	}
	
	/**
	 * Takes the device's current proxy, stamps the credentials on it and enables auto-login. It is
	 * added and the server settings are saved through Storage only when the list does not already
	 * contain it; the stamped proxy is returned either way.
	 */
	public ProxyVO addAndSaveProxyAuthentication(final Context context, final String proxyLogin, final String proxyPassword) {
		final ProxyVO tmpProxy = RessourcesUtils.getCurrentProxy(context);		
		tmpProxy.setProxylogin(proxyLogin);
		tmpProxy.setProxyPassword(proxyPassword);
		tmpProxy.setAutoLogin(true);
		
		if(!this.listProxyAuthentication.contains(tmpProxy)){
			this.listProxyAuthentication.add(tmpProxy);
			Storage.saveServer(context);
		}
		
		return tmpProxy;
	}
	
	public void removeProxyWithAuthentication(final ProxyVO proxy, final Context context) {
		if(this.listProxyAuthentication.contains(proxy)){
			this.listProxyAuthentication.remove(proxy);
			Storage.saveServer(context);	
		}
	}
	
	/**
	 * With stored credentials, every entry is tested against the URL and the last match wins, so
	 * the result is null when none match. With an empty list the device's current proxy is
	 * returned instead.
	 */
	public ProxyVO getNeededProxyAuthentication(final Context context, final String url){
		ProxyVO tmpProxy = null;
		
		if(listProxyAuthentication.size() > 0){
			final ProxyList tmpListProxy = listProxyAuthentication;
			
			for (ProxyVO iProxy : tmpListProxy) {
				if(iProxy.compareProxy(url)){
					tmpProxy = iProxy;
				}
			}
		}else{
			tmpProxy = RessourcesUtils.getCurrentProxy(context);
		}
		
		return tmpProxy;
	}
	
	public ProxyList getListProxyAuthentication() {
		return this.listProxyAuthentication;
	}

	public void setListProxyAuthentication(ProxyList listProxyAuthentication) {
		this.listProxyAuthentication = listProxyAuthentication;
	}
	
	/**
	 * Picks, among scanned networks whose SSID matches a proxy entry exactly, the one with the
	 * strongest signal on a 0–99 scale. Since level starts at 0, a match at level 0 is never
	 * chosen. The network is added only when the device is not already on that SSID.
	 */
	public void gestionWifiConnect(final Context context){
		if(RessourcesUtils.isWifiEnable(context) && this.listOfProxy != null && this.listOfProxy.size() > 0) {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			int level = 0;
			
			final List<ScanResult> wifiScanResults = wifiManager.getScanResults();
			Log.d(EXTRA_SERVER, "Available wifi network : " + wifiScanResults);

			ScanResult finalSR = null;
			ProxyVO finalProxy = null;
			
			if(wifiScanResults != null){
				for (ScanResult iScanResult : wifiScanResults) {
					for (ProxyVO iProxy : this.listOfProxy) {
						if(iProxy.getSsid().compareTo(iScanResult.SSID) == 0){
							// calculateSignalLevel maps the RSSI to 100 buckets so levels can be
							// compared across networks.
							final int actualLevel = WifiManager.calculateSignalLevel(iScanResult.level, 100);
							if(actualLevel > level){
								level = actualLevel;
								finalSR = iScanResult;
								finalProxy = iProxy;
							}
						}
					}
				}
			}
			
			if(finalProxy != null && finalSR != null && (RessourcesUtils.getSSIDofWifi(context) == null || !RessourcesUtils.getSSIDofWifi(context).equalsIgnoreCase(finalSR.SSID))) {
				final WifiAdmin wifiAdmin = new WifiAdmin(context);
				// WifiAdmin security type: 3 for WPA networks, 2 otherwise
				int typeWifi; 

				if(WifiManagerUtils.getScanResultSecurity(finalSR).equalsIgnoreCase("WPA")) {
					typeWifi = 3;
				}else {
					typeWifi = 2;
				}
				
				final WifiConfiguration wifiConfiguration = wifiAdmin.CreateWifiInfo(finalProxy.getSsid(), finalProxy.getPassword(), typeWifi);				
				wifiAdmin.addNetwork(wifiConfiguration);
			}
		}
	}
	
	/**
	 * Relies on wifiManager having been set by gestionWifiConnect. WifiConfiguration expects SSID
	 * and ASCII keys wrapped in double quotes, which is why each is quoted. PSK and EAP both fall
	 * into the last branch and are configured as WPA pre-shared key networks.
	 */
	private void connectToWifi(final String ssid, final String password, final ScanResult wifiScanResult){
		if ( ! wifiManager.isWifiEnabled() ) {
			wifiManager.setWifiEnabled( true );
		}
		
		if(wifiScanResult.SSID.equals(ssid)){
			MessageDispatcher.showWifiConfigInProgress(AppData.getLoginActivity());
			
			final String security = getScanResultSecurity(wifiScanResult);
			WifiConfiguration wifiConfig = new WifiConfiguration();
			wifiConfig.allowedAuthAlgorithms.clear();
			wifiConfig.allowedGroupCiphers.clear();
			wifiConfig.allowedKeyManagement.clear();
			wifiConfig.allowedPairwiseCiphers.clear();
			wifiConfig.allowedProtocols.clear();
			
			wifiConfig.SSID = "\"" + ssid + "\"";

			if (security.equalsIgnoreCase("OPEN")){
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.wepTxKeyIndex = 0;
			}else if (security.equalsIgnoreCase("WEP")) {
				wifiConfig.hiddenSSID = true;
				wifiConfig.wepKeys[0]= "\"" + password + "\"";
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.wepTxKeyIndex = 0;
			}else{				
				wifiConfig.preSharedKey = "\""+ password +"\"";
				wifiConfig.hiddenSSID = true;
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

				wifiConfig.status = WifiConfiguration.Status.ENABLED;
			}

			// addNetwork returns -1 on failure; that case and a failed saveConfiguration are only
			// logged.
			int netId = wifiManager.addNetwork(wifiConfig);
			wifiManager.enableNetwork(netId, true);
			boolean changeHappen = wifiManager.saveConfiguration();

			if(netId == -1 || !changeHappen){
				Log.d(EXTRA_SERVER, "Wifi Change NOT happen");				
			}else{
				Log.d(EXTRA_SERVER, "Wifi Change happen");				
			}
		}
	}
		
	/**
	 * Scans the modes from the end, so EAP beats PSK and PSK beats WEP when several appear. For
	 * example "[WPA2-PSK-CCMP][ESS]" gives "PSK", and capabilities with none of them give "OPEN".
	 */
	private String getScanResultSecurity(final ScanResult scanResult) {
		Log.i(EXTRA_SERVER, "* getScanResultSecurity");

		final String cap = scanResult.capabilities;
		final String[] securityModes = { "WEP", "PSK", "EAP" };

		for (int i = securityModes.length - 1; i >= 0; i--) {
			if(cap.contains(securityModes[i])) {
				return securityModes[i];
			}
		}

		return "OPEN";
	}
	
	public int getDownloadInNav() {
		return downloadInNav;
	}

	public void setDownloadInNav(final int downloadInNav) {
		this.downloadInNav = downloadInNav;
	}
	
	/**
	 * Reads the policy from the shared instance rather than from this object. With value 1, a
	 * missing connected user or a non-student profile disables downloads.
	 */
	public boolean isDownloadInBrowserEnable() {
		boolean out = true;
		
		switch (ServerVO.getInstance().getDownloadInNav()) {
		case 1:
			if(AppData.getConnectedUserVo() == null || !AppData.getConnectedUserVo().getProfil().equalsIgnoreCase(UserProfilEnum.ProfilStudent.getKey())) {
				out = false;
			}
			break;
		case 2:
			break;
		default:
			out = false;
			break;
		}
		
		return out;
	}
	
	public boolean isSaveAuthProxy() {
		return saveAuthProxy;
	}

	public void setSaveAuthProxy(final boolean saveAuthProxy) {
		this.saveAuthProxy = saveAuthProxy;
	}

	public String getHost_bak() {
		return host_bak;
	}

	public void setHost_bak(final String host_bak) {
		this.host_bak = host_bak;
	}

	public int getPort_back() {
		return port_back;
	}

	public void setPort_back(final int port_back) {
		this.port_back = port_back;
	}

	public String getCloudHost_back() {
		return cloudHost_back;
	}

	public void setCloudHost_back(final String cloudHost_back) {
		this.cloudHost_back = cloudHost_back;
	}
	
	public static boolean isHostHaveChange() {
		return hostHaveChange;
	}

	public static void setHostHaveChange(final boolean hostHaveChange) {
		ServerVO.hostHaveChange = hostHaveChange;
	}

	/**
	 * On the cloud means the cloud host is selected while the configured host is something else. A
	 * null cloud host or selected host throws inside the expression, which is caught and reported
	 * as false. Example: cloudHost "c", selectedHost "c", host "h" gives true; host "c" gives
	 * false.
	 */
	public boolean isOnCloud(){
		try {
			return getCloudHost().equalsIgnoreCase(getSelectedHost()) ? !getCloudHost().equalsIgnoreCase(getHost()) : false;
		}catch(Exception e) {
			return false;
		}		
	}
	
	/**
	 * Disconnected mode always gives false; otherwise it is the opposite of isOnCloud.
	 */
	public boolean isOnWizzbeServeur(){
		return !disconnectedMode ? !isOnCloud() : false;
	}
	
	public static ProxyVO getCurrentProxyVO() {
		return currentProxyVO;
	}

	public static void setCurrentProxyVO(final ProxyVO currentProxyVOValue) {
		currentProxyVO = currentProxyVOValue;
	}

	/**
	 * Android unparcels through this creator, which hands the parcel to the private constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public ServerVO createFromParcel(final Parcel in) {
			return new ServerVO(in);
		}

		public Object[] newArray(final int size) { return null; }
	};

 	/**
 	 * Fields first take their declared defaults, then readFromParcel overwrites them in the write
 	 * order.
 	 */
 	private ServerVO(final Parcel in) {
		super();
		readFromParcel(in);
	}
}
