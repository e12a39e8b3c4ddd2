/*
 * Holds a Wi-Fi network's SSID and password plus an HTTP proxy host, port, exclusion text and
 * proxy credentials, and can be passed between Android components as a Parcelable.
 * setWifiProxySettings applies the host and port as a static proxy on the saved network the device
 * is currently connected to, and unsetWifiProxySettings clears it. Both reach hidden framework
 * methods through reflection: below API 21 they go through LinkProperties and ProxyProperties, and
 * from 21 on through WifiConfiguration with IpConfiguration's enum. Both show a progress dialog
 * through MessageDispatcher, save the configuration, force a reconnect and then block the caller
 * for up to two seconds.
 */
package ls.wizzbe.tablette.bo;

import android.content.Context;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.MessageDispatcher;

public class ProxyVO implements Parcelable{
	private String ssid = "";
	/**
	 * Holds the network password Base64-encoded; getPassword decodes it, while the constructor,
	 * setPassword and the parcel code copy the encoded form unchanged.
	 */
	private String password = "";
	
	private String proxyurl = "";
	private String proxyport = "";
	private String proxyexceptions = "";
	
	private boolean autoLogin = false;
	private String proxylogin = "";
	/**
	 * Kept Base64-encoded by setProxyPassword and decoded by getProxyPassword; the field
	 * initializer stores the empty string without encoding.
	 */
	private String proxypassword = "";
	
	public ProxyVO() {}
	/**
	 * Leaves autoLogin false and both proxy credentials at their defaults; tmppassword is stored
	 * as given, so getPassword expects it to be Base64 text already.
	 */
	public ProxyVO(String tmpssid, String tmppassword, String tmpproxyurl, String tmpproxyport, String tmpproxyexceptions) {
		this.ssid = tmpssid;
		this.password = tmppassword;
		
		this.proxyurl = tmpproxyurl;
		this.proxyport = tmpproxyport;
		this.proxyexceptions = tmpproxyexceptions;
	}
	/**
	 * Reached only through CREATOR; it fills every field from the parcel in writeToParcel's order.
	 */
	private ProxyVO(Parcel in) { 
		this.readFromParcel(in); 
	}	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() { 
	    public ProxyVO createFromParcel(Parcel in) { 
	        return new ProxyVO(in); 
	    }  
	    public  ProxyVO[] newArray(int size) { 
	        return null; 
	    } 
	};	
	
	/**
	 * Leaves SSID and password empty, which is enough for setWifiProxySettings because it reads
	 * only the proxy host, port and exceptions.
	 */
	public ProxyVO(String _proxyurl, String _proxyport, String _proxyexceptions) {
		this.proxyurl = _proxyurl;
		this.proxyport = _proxyport;
		this.proxyexceptions = _proxyexceptions;
	}
	/*		GET CURRENT WIFI CONFIGURATION		*/
	public static WifiConfiguration GetCurrentWifiConfiguration(WifiManager manager)
	{
	    // A disabled radio yields null, so both proxy methods return before showing a dialog or
	    // changing anything.
	    if (!manager.isWifiEnabled())
	        return null;

	    List<WifiConfiguration> configurationList = manager.getConfiguredNetworks();
	    WifiConfiguration configuration = null;
	    // Scans every saved network for the id of the current connection; no match returns null,
	    // and if several matched, the last one would win.
	    int cur = manager.getConnectionInfo().getNetworkId();
	    for (int i = 0; i < configurationList.size(); ++i)
	    {
	        WifiConfiguration wifiConfiguration = configurationList.get(i);
	        if (wifiConfiguration.networkId == cur)
	            configuration = wifiConfiguration;
	    }

	    return configuration;
	}
	
	/*	SET PROXY - PARAMS	*/
	@SuppressWarnings("rawtypes")
	private Object getDeclaredField(Object obj, String name) 
			throws SecurityException, NoSuchFieldException, 
			IllegalArgumentException, IllegalAccessException 
	{
			// Finds a field declared on the object's own class, private ones included, and lifts
			// the access check before reading it.
			Field f = obj.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(obj);
	}
	@SuppressWarnings("rawtypes")
	private static Object getField(Object obj, String name) 
			throws SecurityException, NoSuchFieldException, 
			IllegalArgumentException, IllegalAccessException 
	{
			// getField finds only public fields, inherited ones included, so no access override is
			// needed here.
			Field f = obj.getClass().getField(name);
			Object out = f.get(obj);
			return out;
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void readFromParcel(Parcel in) {
		// Reads in exactly the order writeToParcel writes. setProxyPassword re-encodes the decoded
		// value that was written, so the stored Base64 form comes back as before.
		setSsid(in.readString());
		setPassword(in.readString());
		setProxyUrl(in.readString());
		setProxyPort(in.readString());
		setProxyException(in.readString());
		setAutoLogin(in.readByte() == 0x01);
		setProxylogin(in.readString());
		setProxyPassword(in.readString());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void setEnumField(Object obj, String value, String name)
			throws SecurityException, NoSuchFieldException, 
			IllegalArgumentException,IllegalAccessException 
	{
			Field f = obj.getClass().getField(name);
			// Turns the text into the constant of the field's own enum type; a name with no
			// matching constant makes Enum.valueOf throw IllegalArgumentException.
			f.set(obj, Enum.valueOf((Class<Enum>) f.getType(), value));
	}
	@SuppressWarnings("unused")
	private static void setProxySettings(String assign , WifiConfiguration wifiConf)
			throws SecurityException, IllegalArgumentException, 
			NoSuchFieldException, IllegalAccessException
	{
			// Used on the pre-21 path only, where WifiConfiguration exposes proxySettings as a
			// public enum field; assign is "STATIC" or "NONE".
			setEnumField(wifiConf, assign, "proxySettings");
	}

	@SuppressWarnings("rawtypes")
	public boolean compareProxy(String _proxyurl) {
		// Case-insensitive, so "Proxy.Local" matches a stored "proxy.local"; a null argument
		// throws NullPointerException.
		return _proxyurl.equalsIgnoreCase(this.getProxyUrl()); 
	}
	@Override
	public int describeContents() { return 0; }
	public String getPassword() { 
		// Decodes the stored Base64 text and reads the bytes as UTF-8; if that charset were
		// missing, the catch keeps the empty default.
		byte[] data = Base64.decode(this.password, Base64.DEFAULT);
		String text = ""; 
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
		 
		return text; 
	}
	public String getProxyException() { return this.proxyexceptions; }
	/**
	 * Decodes the bytes with the platform default charset, unlike getPassword's explicit UTF-8.
	 */
	public String getProxyPassword() { return new String(Base64.decode(this.proxypassword, Base64.DEFAULT)); }
	public String getProxyPort() { return this.proxyport; }
	public String getProxyUrl() { return this.proxyurl; }
	public String getProxylogin() { return this.proxylogin; }
	public String getSsid() { return this.ssid; }
	public boolean isAutoLogin() { return this.autoLogin; }
	@SuppressWarnings("static-access")
	public void setAutoLogin(boolean autoLogin) { this.autoLogin = autoLogin; }
	private void setPassword(String password) { this.password = password; }
	private void setSsid(String ssid) { this.ssid = ssid; }
	
	public void setProxyException(String proxyexceptions) { this.proxyexceptions = proxyexceptions; }
	public void setProxyPassword(String proxypassword) 
	{ 
		// Encodes the bytes of the platform default charset; Base64.DEFAULT also appends a line
		// break, which Base64.decode ignores when reading it back.
		this.proxypassword = Base64.encodeToString(proxypassword.getBytes(), Base64.DEFAULT);
	}
	public void setProxyPort(String proxyport) { this.proxyport = proxyport; }
	public void setProxyUrl(String proxyurl) { this.proxyurl = proxyurl; }
	public void setProxylogin(String proxylogin) { this.proxylogin = proxylogin; }
	
	@SuppressWarnings("rawtypes")
	public void setWifiProxySettings(Context _ctx) {
		// In this case nothing is shown and no configuration is touched.
		if(proxyurl == null || proxyport == null || proxyport.equalsIgnoreCase("") || proxyurl.equalsIgnoreCase(""))   /* AJOUT DU PROXY UNIQUEMENT SI L'ON CONAIT L'ADRESSE ET LE PORT */ 
			return; 
		 
		WifiManager wm = (WifiManager) _ctx.getSystemService(Context.WIFI_SERVICE); 
		WifiConfiguration wifiConfiguration = GetCurrentWifiConfiguration(wm); 
		// Without a current saved network there is nothing to update, so the dialog is never
		// shown.
		if(wifiConfiguration == null) 
			return; 
		
		// The check stops a second dialog from appearing if an earlier call left one up.
		if(!MessageDispatcher.isWifiConfigInProgressShow())
			MessageDispatcher.showWifiConfigInProgress(AppData.getLoginActivity());
		
		// Below API 21 the proxy lives in the configuration's hidden LinkProperties. From 21 on,
		// WifiConfiguration itself has setHttpProxy and setProxySettings.
		if (Build.VERSION.SDK_INT < 21)
		{
			try { 
				Object linkProperties = getField(wifiConfiguration, "linkProperties"); 
				if(linkProperties == null) return; 
	 
				Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties"); 
				Class[] setHttpProxyParams = new Class[1]; 
				setHttpProxyParams[0] = proxyPropertiesClass; 
				Class lpClass = Class.forName("android.net.LinkProperties"); 
				Method setHttpProxy = lpClass.getDeclaredMethod("setHttpProxy", setHttpProxyParams); 
				setHttpProxy.setAccessible(true); 
	 
				Constructor proxyPropertiesCtor = proxyPropertiesClass.getConstructor(String.class,int.class,String.class); 
				// Integer.valueOf parses the port text, so "8080" gives 8080. Non-numeric text
				// throws NumberFormatException, which the catch below treats like any reflection
				// failure.
				Object proxyProperties = proxyPropertiesCtor.newInstance(proxyurl,Integer.valueOf(proxyport),proxyexceptions); 
				setHttpProxy.invoke(linkProperties, proxyProperties);
	 
				// Marking the settings STATIC is what makes the framework use the proxy just
				// stored in linkProperties.
				setProxySettings("STATIC",wifiConfiguration); 
	 
				// updateNetwork writes the changed configuration back, and the
				// disconnect/reconnect pair makes the live connection pick it up.
				wm.updateNetwork(wifiConfiguration); 
				wm.disconnect(); 
				wm.reconnect(); 
			} 
			catch (Exception e) 
			{ 
				e.printStackTrace(); 
				// Only a failure dismisses the dialog here; on success it stays shown after this
				// method returns.
				if(MessageDispatcher.isWifiConfigInProgressShow())
					MessageDispatcher.dismissWifiConfigInProgress(AppData.getLoginActivity());
			}
		}
		else
		{
			try { 
				Class[] partypes = new Class[1]; 
				partypes[0] = Class.forName("android.net.ProxyInfo"); 
				Class<?> wccls = Class.forName("android.net.wifi.WifiConfiguration"); 
				Method m = wccls.getDeclaredMethod("setHttpProxy", partypes); 
				m.setAccessible(true); 
				
				Class<?> propcls = Class.forName("android.net.IpConfiguration");
				// setProxySettings takes the hidden ProxySettings enum, so its class is read from
				// the type of IpConfiguration's public proxySettings field.
				Field f = propcls.getField("proxySettings");
				Class<?> tartypes = f.getType();
				Method md = wccls.getDeclaredMethod("setProxySettings", tartypes);
				md.setAccessible(true);
				
				List<String> exclusionList = new ArrayList<String>();
				exclusionList.add(proxyexceptions);
			
				m.invoke(wifiConfiguration, ProxyInfo.buildDirectProxy(proxyurl, Integer.valueOf(proxyport), exclusionList));
				
				// The enum constant is built from its name because the hidden enum type cannot be
				// named at compile time.
				md.invoke(wifiConfiguration, Enum.valueOf((Class<Enum>) tartypes, "STATIC"));
				
				wm.updateNetwork(wifiConfiguration); 
				// This path also calls reassociate before the disconnect/reconnect pair, after
				// updateNetwork has saved the proxy.
				wm.reassociate(); 
				wm.disconnect(); 
				wm.reconnect(); 
			} 
			catch (Exception e) 
			{ 
				e.printStackTrace(); 
				if(MessageDispatcher.isWifiConfigInProgressShow())
					MessageDispatcher.dismissWifiConfigInProgress(AppData.getLoginActivity());
			}
		}
		try {
			// Blocks the calling thread for up to two seconds, or less if something notifies this
			// object, so the reconnect can progress before the caller continues; an interrupt only
			// ends the wait early.
			synchronized (this) { this.wait(2000); }
		} catch (InterruptedException e1) { e1.printStackTrace(); }
	}
	
	@SuppressWarnings("rawtypes")
	public void unsetWifiProxySettings(Context _ctx)
	{
		// Unlike setWifiProxySettings, no proxy fields are checked, so this works on any instance.
		WifiManager wm = (WifiManager) _ctx.getSystemService(Context.WIFI_SERVICE); 
		WifiConfiguration wifiConfiguration = GetCurrentWifiConfiguration(wm); 
		if(wifiConfiguration == null) 
			return; 
		
		if(!MessageDispatcher.isWifiConfigInProgressShow())
			MessageDispatcher.showWifiConfigInProgress(AppData.getLoginActivity());
		
		if (Build.VERSION.SDK_INT < 21)
		{
			try { 
				Object linkProperties = getField(wifiConfiguration, "linkProperties"); 
				if(linkProperties == null) 
					return; 
	 
				Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties"); 
	 
				Class[] setHttpProxyParams = new Class[1]; 
				setHttpProxyParams[0] = proxyPropertiesClass; 
	 
				Class lpClass = Class.forName("android.net.LinkProperties"); 
				Method setHttpProxy = lpClass.getDeclaredMethod("setHttpProxy", setHttpProxyParams); 
				setHttpProxy.setAccessible(true); 
	 
				// Null as the single argument clears the proxy; the cast stops reflection from
				// reading null as an empty argument array.
				setHttpProxy.invoke(linkProperties, (Object)null); 
	 
				// NONE makes the framework ignore any proxy for this network.
				setProxySettings("NONE",wifiConfiguration); 
				wm.updateNetwork(wifiConfiguration); 
				wm.disconnect(); 
				wm.reconnect(); 
			} 
			catch (Exception e) 
			{ 
				e.printStackTrace(); 
				if(MessageDispatcher.isWifiConfigInProgressShow())
					MessageDispatcher.dismissWifiConfigInProgress(AppData.getLoginActivity());
			}
		}
		else {
			try {
				Class[] partypes = new Class[1]; 
				partypes[0] = Class.forName("android.net.ProxyInfo"); 
				Class<?> wccls = Class.forName("android.net.wifi.WifiConfiguration"); 
				Method m = wccls.getDeclaredMethod("setHttpProxy", partypes); 
				m.setAccessible(true); 
				
				Class<?> propcls = Class.forName("android.net.IpConfiguration");
				Field f = propcls.getField("proxySettings");
				Class<?> tartypes = f.getType();
				Method md = wccls.getDeclaredMethod("setProxySettings", tartypes);
				md.setAccessible(true);
				
				// Same single-null-argument cast as the pre-21 branch: it clears the ProxyInfo
				// held by the configuration.
				m.invoke(wifiConfiguration, (Object)null);
				
				md.invoke(wifiConfiguration, Enum.valueOf((Class<Enum>) tartypes, "NONE"));
			
				wm.updateNetwork(wifiConfiguration); 
				wm.disconnect(); 
				wm.reconnect(); 
				
			} catch (Exception e) {
				e.printStackTrace(); 
				if(MessageDispatcher.isWifiConfigInProgressShow())
					MessageDispatcher.dismissWifiConfigInProgress(AppData.getLoginActivity());
			}
		}
		try {
			synchronized (this) { this.wait(2000); }
		} catch (InterruptedException e1) { e1.printStackTrace(); }
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order and types of these writes must stay in step with readFromParcel.
		dest.writeString(this.getSsid()) ;
		/* stored Base64-encoded, read back as is by setPassword */
		dest.writeString(this.password) ;
		dest.writeString(this.getProxyUrl()) ;
		dest.writeString(this.getProxyPort()) ;
		dest.writeString(this.getProxyException()) ;
		dest.writeByte((byte) (isAutoLogin() ? 0x01 : 0x00));
		dest.writeString(this.getProxylogin()) ;
		// Writes the decoded proxy password; readFromParcel passes it through setProxyPassword,
		// which encodes it again.
		dest.writeString(this.getProxyPassword()) ;
	}
}
