/*
 * Static helpers for the tablet app. They cover server discovery over UDP, device network, proxy
 * and Wi-Fi state, installing, launching and uninstalling exercise apps with their icons and
 * names, memory-bounded bitmap decoding, date formatting and parsing, MD5 hashing and zip
 * handling. Discovery runs through attendreRequete: it binds port 3030, calls sendBroadcast, which
 * sends text hex-encoded by bytesToHexString to the address from getBroadcastAddr, then decodes
 * replies with hexToString and writes https and port hints into the ServerVO singleton. App
 * handling goes from installOrLaunchApp to installApp or launcheApp, and each whitelists packages
 * in CheckRunningAppThread before starting an activity. Shared state is the cached screen density
 * pair plus the ServerVO and AppData singletons read and written here.
 */
package ls.wizzbe.tablette.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DisciplineVO;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.EquipementVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ProxyVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.TrackingVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.tasks.threads.CheckRunningAppThread;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class RessourcesUtils {
	
	/**
	 * Display metrics filled once by setButtonImageByScreenDensity, only while finalDensity is
	 * still 0.
	 */
	private static DisplayMetrics dm;
	/**
	 * Density bucket used for drawable lookups; 0 means not yet computed. Once set it stays for
	 * the life of the process, so the first activity's screen size decides it for every later
	 * call.
	 */
	private static int finalDensity = 0;
	
	/**
	 * Bytes per mebibyte, used to turn free storage bytes into the whole-megabyte count that
	 * checkMemorySpaceBeforeDownload compares with its limit.
	 */
	private static final long MEGABYTE = 1024L * 1024L;
	
	static boolean lastBroadcastHaveDisableHttps = false;
	
	
	
	/**
	 * Returns true when the package manager knows the given package name. The returned info is
	 * discarded; only the absence of NameNotFoundException matters. installApp uses this to pick
	 * an installer, and installOrLaunchApp uses it to choose between install and launch.
	 */
	public static boolean appInstalledOrNot(String uri, Context context) {
	    PackageManager pm = context.getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}
	
	
	
	/**
	 * Finds the server address on the local network: binds UDP port 3030, broadcasts a request,
	 * then waits for a reply whose hex-decoded text contains "WizzbeServerIs". Returns the address
	 * text with the marker and any "$$" flag removed. Returns null on any exception, including the
	 * receive timeout taken from ServerVO, so a silent network yields null rather than "".
	 */
	public static String attendreRequete(InetAddress address){
		String response = "";
		DatagramSocket socket = null;
		
		try {	

            // The listening socket is bound before the request goes out so a fast reply to port
            // 3030 is not lost. A port already in use throws and makes the method return null.
            socket = new DatagramSocket(3030);
            socket.setSoTimeout(ServerVO.getInstance().getTimeOutValue());
			
			byte[] buf = new byte[1024];

            // sendBroadcast sends from local port 7060 to port 3030 on the broadcast address, the
            // same port this socket listens on.
            sendBroadcast("WizzbeServerPlease");
			while(socket != null && !socket.isClosed()){
				DatagramPacket packet = new DatagramPacket(buf,buf.length,address,3030);
					
				// Blocks until a datagram arrives or the ServerVO timeout expires; a timeout
				// throws and leads to the null return. Datagrams without the reply marker, such as
				// a hex-encoded discovery request, are skipped and the loop waits again.
				socket.receive(packet);
			
				String containt = new String(packet.getData(), 0, packet.getLength());
				// Replies arrive as hex text; hexToString turns each pair back into a character
				// and stops at the first pair that is not hex.
				containt = hexToString(containt);

				if(containt.contains("WizzbeServerIs")){
                    System.out.println("containt requete receive : "+ containt);
					containt = containt.replace("WizzbeServerIs ","");

					if(containt.contains("$$")){
						// For a payload such as "host:8080$$1", the text after the last "$" is the
						// https flag: "1" in any case gives true, anything else false.
						boolean httpsActive = containt.substring((containt.lastIndexOf("$")+1)).equalsIgnoreCase("1") ? true : false;
						ServerVO.getInstance().setUseHttps(httpsActive);
						
						// Cuts from one character before the last "$", which removes both dollar
						// signs and the flag, so "host:8080$$1" becomes "host:8080".
						containt = containt.substring(0,(containt.lastIndexOf("$")-1));
					}else{
						// Without the "$$" flag and without a colon the reply carries no port, so
						// the port is set to -1.
						if(!containt.contains(":")){
							ServerVO.getInstance().setPort(-1);
						}
					}
					
					
					// This runs after the flag handling, so useHttps ends up false whenever the
					// remaining text lacks "https", whatever the flag said.
					if(!containt.contains("https")){
						ServerVO.getInstance().setUseHttps(false);
					}
					
					response = containt;
					System.out.println("addrBox : " + containt);
                    // Closing here before break means the check after the loop finds the socket
                    // closed and does not close it again.
                    socket.close();
					break;
				}
			}	
		} catch (Exception e) {
			// Any failure, including SocketTimeoutException from receive, closes the socket and
			// returns null instead of the empty initial response.
			e.printStackTrace();
            if(socket != null)
                socket.close();
			return null;
		}
        if(!socket.isClosed())
		    socket.close();
		return response;
	}
	
	
	
	
	
	/*
	 * Permet de remettre l'application au premier plan si besoin.
	 */
	public static void bringAppToForeGroundIfItsNeeded( Context context ){
		// Does nothing unless AppData holds a current activity with an application. It also skips
		// the move when the most recent task's package equals the hard-coded package name.
		// Otherwise the current activity's task is moved to the front with no flags.
		if(AppData.getCurrentContext() !=null && AppData.getCurrentContext().getApplication() != null && !getCurrentAppPackageName(context).equalsIgnoreCase("pt.thinkdigital.android.magalhaes.hs.r1a")){
			ActivityManager activityManager = (ActivityManager) AppData.getCurrentContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.moveTaskToFront(AppData.getCurrentContext().getTaskId(), 0);
		}
	}

	
	
	
	
	/**
	 * Writes each byte as two lowercase hex digits, so the output is always twice the input
	 * length; bytes 0x57 and 0x0a give "570a". sendBroadcast relies on this doubling when it sizes
	 * its packet.
	 */
	private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        return sb.toString();
    }
	
	
	
	/**
	 * Picks a subsampling factor from the bounds already read into options. The ratio of actual to
	 * requested size is rounded per axis and the smaller ratio wins, so neither axis drops well
	 * below its target. For 4000x3000 requested as 1000x1000, height gives round(3.0)=3 and width
	 * round(4.0)=4, so the result is 3. An image no larger than requested on both axes keeps 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        final int halfHeight = Math.round((float)height / (float)reqHeight);
	        final int halfWidth = Math.round((float)width / (float)reqWidth);

	        inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
	    }
	    return inSampleSize;
	}


    /**
     * Returns whether at least 25 whole MiB are free on the primary external storage before a
     * download, warning the user with a dialog when not.
     */
    @SuppressLint("NewApi")
	public static boolean checkMemorySpaceBeforeDownload( Activity activity ) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		
		long bytesAvailable = 0;
		// From API 18 the long-returning StatFs getters are used. Older devices use the int
		// getters, whose results are widened to long before multiplying so the product cannot
		// overflow int.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bytesAvailable = (long)stat.getBlockSizeLong() * (long)stat.getAvailableBlocksLong();
		}else{
			bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
		}
		
		// Integer division truncates: 25.9 MiB free counts as 25 and passes, while 24.9 counts as
		// 24 and fails.
		long megAvailable = bytesAvailable / MEGABYTE;
		int limit = 25;
		// Below the limit the dialog is shown through runOnUiThread, so callers may invoke this
		// from a worker thread. The method returns false at once without waiting for the user.
		// With 24 MiB free you get the dialog and false; with 25 you get true and no dialog.
		if(Math.round(megAvailable) < limit) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(R.string.exercices_low_memory_title);
			dialog.setMessage(R.string.exercices_low_memory_message);
			dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});
			activity.runOnUiThread(() ->  ((AlertDialog.Builder) dialog).create().show());
			
			return false;
		}
		return true;
	}
	
	
	
	
	/**
	 * Maps the external storage state to usable or not and shows a toast for each abnormal state.
	 * Checking, mounted and read-only count as usable, as does any state not listed. Bad removal,
	 * no filesystem, removed, shared, unmountable and unmounted give false. Toasts need a Looper
	 * thread, so callers should be on the UI thread.
	 */
	public static boolean checkSDCardAndDiskCapability( Context context ){
		String state = Environment.getExternalStorageState();
	
		boolean result = false;
		// storage not usable
		if (Environment.MEDIA_BAD_REMOVAL.equals(state) ) {
            Toast.makeText( context, "Memory Card was removed before it was unmounted", Toast.LENGTH_LONG).show();

        // storage being checked, still accepted
        } else if ( Environment.MEDIA_CHECKING.equals(state) ) {
            Toast.makeText(context, "Memory Card is present and being disk-checked", Toast.LENGTH_LONG).show();
            result = true;

        // storage ready to go
        } else if ( Environment.MEDIA_MOUNTED.equals(state) ) {
            result = true;

        // storage readable but not writeable
        } else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) {
            Toast.makeText(context, "Memory Card is present and mounted with readonly access", Toast.LENGTH_LONG).show();
            result = true;

        // storage not interesting at all
        } else if ( Environment.MEDIA_NOFS.equals(state) ) {
            Toast.makeText(context, "Memory Card is present but is blank or using unsupported file system", Toast.LENGTH_LONG).show();

        // storage not usable
        } else if ( Environment.MEDIA_REMOVED.equals(state) ) {
            Toast.makeText(context, "Memory Card is not present", Toast.LENGTH_LONG).show();

        // storage not interesting at all
        } else if ( Environment.MEDIA_SHARED.equals(state) ) { // SDcard present but shared as USB Mass Storage
            Toast.makeText(context, "Memory Card is present but shared via USB mass storage", Toast.LENGTH_LONG).show();

        // storage not interesting at all
        } else if ( Environment.MEDIA_UNMOUNTABLE.equals(state) ) {
            Toast.makeText(context, "Memory Card is present but cannot be mounted", Toast.LENGTH_LONG).show();

        // storage not interesting at all
        } else if ( Environment.MEDIA_UNMOUNTED.equals(state) ) {
            Toast.makeText(context, "Memory Card is present but not mounted", Toast.LENGTH_LONG).show();
        }else{
        	result = true;
        }
		
		return result;
	}
	
	
	
	
	/**
	 * Base64-encodes the entered code's bytes in the platform default charset and compares the
	 * result with the stored parameter password. Every line break is removed first, because
	 * Base64.DEFAULT wraps long output and ends it with a newline, so the stored value must be
	 * unwrapped Base64 text. A null code throws.
	 */
	public static boolean checkSecurityCode( String codeEntered ){
		byte[] data = codeEntered.getBytes();
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        base64 = base64.replaceAll("(?:\\r\\n|\\n\\r|\\n|\\r)", "");
                
        boolean res = false;
        
        if(base64.equals(ServerVO.getInstance().getParamsPassword())){
        	res = true;
        }
        
        return res;
	}
	
	
	
	// Renvoie 0 si aucune diff function du boolean ou 1 si la premiere est superieur a la seconde ou -1 si la premiere est inferieur à la 2em ;
	public static int compareBoolean( boolean b1 , boolean b2 ){
		// Orders false before true, so it can back a Comparator: (true, false) gives 1, (false,
		// true) gives -1, and equal values give 0.
		if(b1 && !b2){
			return 1;
		}else if(!b1 && b2){
			return -1;
		}else{
			return 0;
		}
	}
	
	
	
	
	
	 /**
	  * Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, leaving two
	  * zero-padded lowercase digits per byte. Byte 0x0A becomes 266, "10a", then "0a"; byte -1
	  * becomes 511, "1ff", then "ff". Used by localFileToMD5 and smbFileToMD5.
	  */
	 private static String convertHashToString(byte[] md5Bytes) {
	    String returnVal = "";
	    for (int i = 0; i < md5Bytes.length; i++) {
	        returnVal += Integer.toString(( md5Bytes[i] &  0xff) + 0x100, 16).substring(1);
	    }
	    return returnVal.toString();
	 }
	
	
	
	
	// Decode le fichier bitmap en limitant l'utilisation memoire.
	public static Bitmap decodeFile(File f) {
        // Returns null when the file cannot be opened or decoded. Errors are reported through
        // ErrorHandler with the current activity rather than thrown.
        Bitmap b = null;
 
        // Decodes at full size with no subsampling. The 32 KiB inTempStorage gives the decoder a
        // fixed scratch buffer instead of allocating one per call.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inDither=false;
        o.inPurgeable=true;
        o.inInputShareable = true;
        o.inTempStorage= new byte[32 * 1024];


        FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			
			ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.FileNotFoundException, PlaceLogEnum.Tools, AppData.getCurrentContext(), e);
		}
        if (fis != null)
        {
            try {
				// Decoding through the file descriptor lets the decoder read the file directly
				// rather than through a Java stream wrapper.
				b = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, o);
			} catch (IOException e) {
				e.printStackTrace();
				
				ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.IOException, PlaceLogEnum.Tools, AppData.getCurrentContext(), e);
			} finally {
                // The stream is closed here whatever the decode did, including when it threw an
                // IOException.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
						e.printStackTrace();
						
						ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.IOException, PlaceLogEnum.Tools, AppData.getCurrentContext(), e);
					}
                }
            }
        }
        return b;
    }
	
	
	
	
	/**
	 * Loads the whole stream into a growing byte array, reads the bounds, then decodes again with
	 * the factor from calculateInSampleSize, so the pixels kept stay near reqWidth by reqHeight.
	 * The stream is read to its end but not closed here; the caller owns it. Returns null after
	 * reporting any failure.
	 */
	public static Bitmap decodeSampledBitmapFromResourceMemOpt( FileInputStream is, int reqWidth, int reqHeight ) {
		byte[] byteArr = new byte[0];
        byte[] buffer = new byte[1024];
        int len;
        int count = 0;
        
        try {
			while ((len = is.read(buffer)) > -1) {
			    if (len != 0) {
			    	// When a chunk does not fit, capacity becomes twice the needed size. The first
			    	// 1024-byte read grows the empty array to 2048, and the third read needs 3072
			    	// and grows it to 6144. count, not byteArr.length, marks the valid bytes,
			    	// which is why both decodes pass count.
			    	if (count + len > byteArr.length) {
			            byte[] newbuf = new byte[(count + len) * 2];
			            System.arraycopy(byteArr, 0, newbuf, 0, count);
			            byteArr = newbuf;
			        }

			        System.arraycopy(buffer, 0, byteArr, count, len);
			        count += len;
			    }
			}

			// Decode bounds.
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight; no pixel memory is allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(byteArr, 0, count, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			
			options.inPurgeable = true;
	        options.inInputShareable = true;
			// Second pass: the real decode to ARGB_8888 at the computed subsampling.
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
			
			return BitmapFactory.decodeByteArray(byteArr, 0, count, options);
        } catch (IOException e) {
        	e.printStackTrace();
			
			ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.IOException, PlaceLogEnum.Tools, AppData.getCurrentContext(), e);
		} catch (Exception e2){
        	e2.printStackTrace();
			
			ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.Exception, PlaceLogEnum.Tools, AppData.getCurrentContext(), e2);
		}
        
        return null;
    }
	
	
	
	/**
	 * Resolves both paths canonically, so "..", "." and symbolic links are followed before
	 * comparing, and accepts the target only if its path starts with the base. The separator is
	 * appended when the location is empty or ends with a separator, so "/data/ex/" does not accept
	 * "/data/ex2/f". A location without a trailing separator is compared as a plain prefix. An
	 * entry "../f.txt" under "/data/ex/" resolves to "/data/f.txt" and is rejected.
	 */
	private static boolean isEntryInsideLocation(String location, File target) throws IOException {
		String basePath = new File(location).getCanonicalPath();
		if ((location.isEmpty() || location.endsWith("/") || location.endsWith(File.separator)) && !basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	
	
	/**
	 * Creates the directory and any missing parents when the path is not already a directory. The
	 * mkdirs result is not checked, so a failure only shows later when files are written into it.
	 */
	private static void dirChecker(String dir) { 
	     File f = new File(dir); 
	     if(!f.isDirectory()) { 
	         f.mkdirs(); 
	      } 

	 }
	
	
	
	
	/**
	 * Schedules LoginActivity to start about 100 ms later through AlarmManager, as a fresh task
	 * that clears the old one. The current process keeps running; a caller wanting a real restart
	 * must end it after this call. FLAG_CANCEL_CURRENT replaces an earlier matching pending
	 * restart. RTC does not wake a sleeping device, so the launch waits until the device is awake.
	 */
	public static void forceRelaunchApp(Activity  activity){
		Intent i = new Intent(activity, LoginActivity.class);
	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    PendingIntent pi = PendingIntent.getActivity(activity.getBaseContext(), 0, i,PendingIntent.FLAG_CANCEL_CURRENT);
	    AlarmManager mgr = (AlarmManager)activity.getBaseContext().getSystemService(Context.ALARM_SERVICE);
	    mgr.set(AlarmManager.RTC,System.currentTimeMillis()+100,pi);
	}
	
	
	
	/**
	 * Uses the "yyyy-MM-dd HH:mm:ss" pattern that parseDate reads, and writes the "NODATE" marker
	 * for null, which parseDate turns back into null. The pair round-trips a Date to the second.
	 */
	public static String formatDate( Date date ){
		if(date == null){
			return "NODATE";
		}
		
		return DateFormat.format("yyyy-MM-dd HH:mm:ss", date).toString();
	}
	
	
	
	
	/**
	 * Looks up the installed package's icon and scales it to 48x48 through resizeAppIcon. Any
	 * failure, including an unknown package or an icon that is not a bitmap, returns the bundled
	 * generic APK icon instead.
	 */
	public static Drawable getAppIconAsDrawable( String appPackageName, Context context ){
		try{
			PackageManager pm = context.getPackageManager();
			Drawable icon = pm.getApplicationIcon(context.getPackageManager().getApplicationInfo(appPackageName, 0));
	
			return resizeAppIcon(icon, context);
		}catch(Exception e){
			System.err.println("get app icon problem");
			return context.getResources().getDrawable(R.drawable.android_apk_icon);
		}
	}
	
	
	
	
	/**
	 * When the first document's file exists on disk, the icon is read from the downloaded
	 * Application archive without installing it. Otherwise the installed package named by the
	 * exercise is used, but only when useVoAppPackage is true and a package name is set. Gallery
	 * packages get the bundled camera icon. An empty document list, no Application document, an
	 * unparsable archive or an uninstalled package all throw and yield the generic APK icon.
	 */
	public static Drawable getAppIconAsDrawable( ExerciceVO vo, Context context, boolean useVoAppPackage ){
		try{
			Drawable icon = null;
			String appPackageName = vo.getAppPackageName();
			File apkFile = new File(vo.getDocuments().get(0).getFilePath( context ));
			
			if(apkFile.exists()){
		        String apkPath = vo.getDocument( DocumentVO.DocType.Application).getFilePath(context);
	
		        PackageManager pm = context.getPackageManager();
		        // getPackageArchiveInfo gives null for a file it cannot parse; the next
		        // dereference then throws into the catch and the generic icon is returned.
		        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		        // Pointing sourceDir and publicSourceDir at the archive lets loadIcon resolve the
		        // icon resource from the uninstalled file.
		        info.applicationInfo.sourceDir = apkPath;
		        info.applicationInfo.publicSourceDir = apkPath;
		        
		        if(info.packageName.equalsIgnoreCase("com.android.gallery3d") || info.packageName.equalsIgnoreCase("com.google.android.gallery3d")){
		        	icon = context.getResources().getDrawable(R.drawable.camera_icon_android);
		        }else{
		        	icon = info.applicationInfo.loadIcon(pm);
		        }
		        
			}else{
				if(appPackageName == null || !useVoAppPackage){
					return context.getResources().getDrawable(R.drawable.android_apk_icon);
				}
				
				PackageManager pm = context.getPackageManager();
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(appPackageName, 0);
		
				if(appPackageName.equalsIgnoreCase("com.android.gallery3d") || appPackageName.equalsIgnoreCase("com.google.android.gallery3d")){
		        	icon = context.getResources().getDrawable(R.drawable.camera_icon_android);
		        }else{
		        	icon = pm.getApplicationIcon(appInfo);
		        }
			}
	
			return resizeAppIcon(icon, context);
		}catch(Exception e){
			System.err.println("get app icon problem");
			return context.getResources().getDrawable(R.drawable.android_apk_icon);
		}
	}
	
	
	
	
	/**
	 * Returns the installed app's label for the exercise's package, or "Appareil photo" for the
	 * gallery packages. When the package name is null or not installed, the lookup throws and the
	 * exercise's lib text is returned instead.
	 */
	public static String getAppName( ExerciceVO vo, Context context ){
		try{
			String name = "";
	
			PackageManager pm = context.getPackageManager();
			String appPackageName = vo.getAppPackageName();
			ApplicationInfo info = context.getPackageManager().getApplicationInfo( appPackageName , 0);
	        
	        if(appPackageName.equalsIgnoreCase("com.android.gallery3d") || appPackageName.equalsIgnoreCase("com.google.android.gallery3d")){
	        	name = "Appareil photo";
	        }else{
	        	name = pm.getApplicationLabel(info).toString();
	        }
	        
			return name;
		}catch(Exception e){
			return vo.getLib();
		}
	}
	
	
	
	
	// Recup l'address de broadcast ip
    public static InetAddress getBroadcastAddr() {
        // Returns the broadcast address of the first non-loopback interface that has one, in the
        // order the system lists interfaces. IPv6 addresses have no broadcast address and are
        // passed over. Returns null when no interface qualifies or the listing fails.
        try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
               
                if (networkInterface.isLoopback())
                    continue;    // Don't want to broadcast to the loopback interface
                
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                	InetAddress broadcast = interfaceAddress.getBroadcast();
                	if(broadcast!=null){
                		System.out.println(broadcast);
                		return broadcast;
                	}
                }
            }
		} catch (SocketException e) {
			e.printStackTrace();
		}
        return null;
    }
	
	
	/**
	 * Returns the package name of the most recent task, or "(unknown)" when there is no task or
	 * its package cannot be resolved. Only one task is requested, so the loop body runs at most
	 * once. bringAppToForeGroundIfItsNeeded uses the result.
	 */
	private static String getCurrentAppPackageName( Context context ) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                  
	    List<RecentTaskInfo> services = activityManager.getRecentTasks(1, 0);
	    for (RecentTaskInfo task : services) {
	        PackageManager pm = context.getApplicationContext().getPackageManager();
	        ApplicationInfo applicationInfo = null;
	        try {
	            applicationInfo = pm.getApplicationInfo(task.baseIntent.getComponent().getPackageName(), 0);
	        } catch (final PackageManager.NameNotFoundException e) {
	        }
	        if (applicationInfo != null) {
	            String appLabel = applicationInfo.packageName;

	            return appLabel;
	        } else {
	            return "(unknown)";
	        }
	    }
	    return "(unknown)";
	}
	
	
	
	
	/**
	 * Reads the system HTTP proxy through reflection on hidden platform methods: from Android 5.0
	 * via the current Wi-Fi configuration's IP configuration, before that via
	 * ConnectivityManager.getProxy and ProxyProperties. A reflection failure is printed and leaves
	 * the defaults, host null and port -1. A ProxyVO is returned only for a non-empty host with a
	 * port other than -1 and 0. A host with port 3128 gives a ProxyVO with port "3128"; no proxy
	 * gives null.
	 */
	public static  ProxyVO getCurrentProxy( Context context ){
		String proxyUrl = null;
		String exclustionList = null;
		int port = -1;
        try {
        	if(isLollipopOrLater()){	// Pour les versions 5.0 +, on passe par la configuration IP du wifi
            	WifiConfiguration wifiConf = ProxyVO.GetCurrentWifiConfiguration((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
            	
            	Method getIpConfiguration = wifiConf.getClass().getMethod("getIpConfiguration");
            	Object ipConfiguration = getIpConfiguration.invoke(wifiConf);
                Method getHttpProxy = ipConfiguration.getClass().getMethod("getHttpProxy");
                Object httpProxy = getHttpProxy.invoke(ipConfiguration);
                
                // An empty text form of the proxy object is treated like no proxy and leaves the
                // defaults in place.
                if(httpProxy != null && !httpProxy.toString().equalsIgnoreCase("")){
                    Method getHost = httpProxy.getClass().getMethod("getHost");
                    proxyUrl = (String) getHost.invoke(httpProxy).toString();
                    Method getPort = httpProxy.getClass().getMethod("getPort");
                    port = Integer.parseInt((getPort.invoke(httpProxy).toString()));
                    Method getExclustionList = httpProxy.getClass().getMethod("getExclusionListAsString");
                    exclustionList = (String) getExclustionList.invoke(httpProxy).toString();
                }
        	}else{
        		Method getProxyMethod = null;
                
                try {
                    getProxyMethod = ConnectivityManager.class.getMethod("getProxy", (Class[]) null);
                } catch(Exception e) {
                	e.printStackTrace();
    			}
                
            	// If the getProxy lookup failed, getProxyMethod is still null and this invoke
            	// throws into the outer catch, which leaves the defaults.
            	Object proxyObject = getProxyMethod.invoke((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), (Object[]) null);
            	
            	if (proxyObject != null) {
            		Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");

            		Method getHostMethod = proxyPropertiesClass.getMethod("getHost");
            		Method getPortMethod = proxyPropertiesClass.getMethod("getPort");
            		Method getExclusionListStringMethod = proxyPropertiesClass.getMethod("getExclusionList");

            		proxyUrl = (String) getHostMethod.invoke(proxyObject);
            		port = (int) getPortMethod.invoke(proxyObject);
            		exclustionList = (String) getExclusionListStringMethod.invoke(proxyObject);
            	}
        	}
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
        
        ProxyVO pxVO = new ProxyVO( proxyUrl, String.valueOf(port), exclustionList);
        
        // The condition reduces to "host is non-null and non-empty". The port is compared as text
        // because ProxyVO stores it as a string built from the int.
        if (pxVO.getProxyUrl() != null && (pxVO.getProxyUrl() == null || !pxVO.getProxyUrl().equalsIgnoreCase(""))) {
        	if (pxVO.getProxyPort().equalsIgnoreCase("-1") || pxVO.getProxyPort().equalsIgnoreCase("0")) {
        		pxVO = null;
        	}
        } else {
        	pxVO = null;
        }

        return pxVO;
	}
	
	
	
	
	
	/**
	 * Current local time in the pattern used by formatDate, so parseDate can read it back.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime(){
		String dateApp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		return dateApp;
	}




	/**
	 * Context.getDrawable from Android 5.0 applies the context's theme; older versions use
	 * Resources.getDrawable.
	 */
	public static Drawable getDrawableRessource(Context context, int ressourceId){
    	Drawable drawable = null;

		if(isLollipopOrLater()){
    		drawable = context.getDrawable(ressourceId);
    	}else{
    		drawable = context.getResources().getDrawable(ressourceId);
    	}

		return drawable;
	}


	
	/**
	 * Sizes the array from file.length() cast to int and fills it with a single read call. A
	 * missing file has length 0 and yields an empty array. Errors are printed and the array is
	 * returned anyway.
	 */
	public static byte[] getFileBytesArray(File file){
		byte[] b = new byte[(int) file.length()];
		
		try{
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			bis.read(b,0,b.length);
			bis.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return b;
	}
	
	
	
	
	
	/**
	 * Formats a "yyyy-MM-dd HH:mm:ss" string as textToPut followed by "dd/MM", plus " HH:mm" when
	 * putTime is set, each field padded to two digits. With textToPut "Le ", day 5, Calendar.MONTH
	 * 2 and 9:07, the result is "Le 05/03 09:07". Returns "" for an empty string, for "NODATE" and
	 * for text parseDate cannot read.
	 */
	public static String getFormatedDate(String dateString, String textToPut, boolean putTime){
		String date = "";
		if(!dateString.equals("")){
			Date dateApp = RessourcesUtils.parseDate(dateString);
			if(dateApp == null){
				return date;
			}
			Calendar dateCal = Calendar.getInstance();
			dateCal.setTime(dateApp);
			
			int dayMonth = dateCal.get(Calendar.DAY_OF_MONTH);
			String dmY = String.valueOf(dayMonth);
			if(dayMonth < 10){
				dmY = "0" + dmY;
			}
			
			int m = dateCal.get(Calendar.MONTH);
			String mY = String.valueOf(m+1);
			// Calendar months are zero-based, so the padding test is m < 9: index 8 prints as "09"
			// and index 9 as "10".
			if(m < 9){
				mY = "0" + mY;
			}
			
			String hY = "";
			int min;
			String minY = "";
			
			if(putTime){
				int hour = dateCal.get(Calendar.HOUR_OF_DAY);
				hY = String.valueOf(hour);
				if(hour < 10){
					hY = "0" + hY;
				}
				min = dateCal.get(Calendar.MINUTE);
				minY = String.valueOf(min);
				if(min < 10){
					minY = "0" + minY;
				}
			}
			
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(textToPut);
			stringBuilder.append(dmY);
			stringBuilder.append("/");
			stringBuilder.append(mY);
			if(putTime){
				stringBuilder.append(" ");
				stringBuilder.append(hY);
				stringBuilder.append(":");
				stringBuilder.append(minY);
			}
			date = stringBuilder.toString();
			
		}
		
		return date;
	}
	
	
	
	
	
	/**
	 * Returns the first non-loopback address of the requested family, uppercased with the default
	 * locale. IPv6 results lose any zone suffix after '%', so "FE80::1%WLAN0" becomes "FE80::1".
	 * Returns "" when nothing matches or on error; the inner handler reports a SocketException and
	 * the outer one anything else.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			try {

				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : interfaces) {
					List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
					for (InetAddress addr : addrs) {
						if (!addr.isLoopbackAddress()) {
							String s = addr.getHostAddress().toUpperCase(Locale.getDefault());
							boolean isIPv4 = InetAddressUtils.isIPv4Address(s);

							if (useIPv4) {
								if (isIPv4) return s;
							} else {
								if (!isIPv4) {
									int delim = s.indexOf('%');
									return delim < 0 ? s : s.substring(0, delim);
								}
							}
						}
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
				ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.SocketException, PlaceLogEnum.Tools, AppData.getCurrentContext(), e);
			}
		} catch(Exception e){
			e.printStackTrace();
			
			ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.Exception, PlaceLogEnum.Tools, AppData.getCurrentContext(), e);
		}
		
		return "";
	}
	
	
	
	
	/**
	 * Returns the wlan0 hardware address as two lowercase hex digits per byte joined by colons, so
	 * six bytes give 17 characters. It returns "" when wlan0 has no hardware address. It returns
	 * the fixed fallback text at the end when no interface is named wlan0 or the listing fails.
	 */
	public static String getMacAddr() {
		try{
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface nif : all) {
	            if (!nif.getName().equalsIgnoreCase("wlan0")){continue;}
	
	            byte[] macBytes = nif.getHardwareAddress();
	            if (macBytes == null) {
	                return "";
	            }
	            
	            StringBuilder res1 = new StringBuilder();
	            for (byte b : macBytes) {
	                res1.append(String.format("%02x:",b));
	            }        
	            
	            // The format appends a colon after every byte, so the final one is removed.
	            if (res1.length() > 0) {
	                res1.deleteCharAt(res1.length() - 1);
	            }
	            return res1.toString();
	        }
		}catch(Exception e){
			e.printStackTrace();
			
		}
 
		return "02:00:00:00:00:00";
    }
	
	
	
	// Recupére le nom du wifi
	public static String getSSIDofWifi( Context context ){
		// Returns the connected network's SSID without its surrounding quotes and caches the same
		// value in AppData. Null, empty and "0x" SSIDs return null and leave the cache untouched.
		WifiManager wifiMgr = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		String name = wifiInfo.getSSID();
		
		if(wifiInfo.getSSID() != null && !wifiInfo.getSSID().equalsIgnoreCase("") && !wifiInfo.getSSID().equalsIgnoreCase("0x")){
			AppData.setWifiSSID(wifiInfo.getSSID().replace("\"", ""));
			return wifiInfo.getSSID().replace("\"", "");
		}
		
		return null;
	}
	
	
	
	/**
	 * Renders the full trace, causes included, into a String. The PrintWriter flushes on each
	 * println, so the buffer is complete when read.
	 */
	public static String getStackTrace(Throwable throwable) {
	     StringWriter writer = new StringWriter();
	     PrintWriter printWriter = new PrintWriter(writer, true);
	     throwable.printStackTrace(printWriter);
	     return writer.getBuffer().toString();
	}
	
	
	
	/**
	 * True exactly when getCurrentProxy returns a ProxyVO, that is a non-empty host with a port
	 * other than -1 and 0. Each call repeats the reflective lookup.
	 */
	public static boolean haveProxyParams( Context context){
		ProxyVO proxyParams = getCurrentProxy(context);
		boolean result = false;
		
		if(proxyParams != null){
			result = true;
		}
		
		return result;
	}
	
	
	
	// Decode une chaine hexadecimale, s'arrete au premier couple non hexadecimal
	private static String hexToString(String txtInHex)
	{
	    // Decodes two hex digits per character, so "4142" gives "AB". Decoding stops at the first
	    // pair that is not hex, so "41zz42" gives "A". An odd trailing digit makes substring
	    // throw, and the catch turns that into a stop too. The text decoded so far is returned,
	    // and empty input gives "".
	    StringBuilder txt = new StringBuilder();
	    
	    int i = 0;
	    while (i < txtInHex.length())
	    {
	        String st = txtInHex.substring(i, i + 2);
	        
	        try{
	           txt.append((char) Integer.parseInt(st, 16));
	           i += 2;
	        }catch(Exception e){
	        	break;
	        }
	    }
	    
	    return txt.toString();
	}
	
	
	/**
	 * Hides the soft keyboard attached to the window holding view. Flags 0 hide it whether it was
	 * shown implicitly or explicitly.
	 */
	public static void hideSoftKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}
	
	/**
	 * Records tracking event 0 for the selected exercise, then opens the system install screen for
	 * apkPath. When a known package installer is present it is whitelisted in
	 * CheckRunningAppThread and targeted directly, so the running-app monitor accepts it.
	 * Otherwise the system resolves the intent. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
	 * start it, and a missing handler shows the install-problem toast.
	 */
	public static void installApp( String apkPath, Context context ){
		// Jusqu'a l'API 25, on remplace le file:/// par content://
		if(android.os.Build.VERSION.SDK_INT <= 25){
			apkPath = apkPath.replace("file:///", "content://");
		}
		
		// On ajoute un tracking
		TrackingVO.addAppTracking(context, AppData.getSelectedExercice(), 0);
			
		// Uri.fromFile builds a file URI from the path string as rewritten above.
		Uri uri = Uri.fromFile( new File(apkPath) );
        Intent intent = new Intent(Intent.ACTION_VIEW);
		if(appInstalledOrNot("com.android.packageinstaller", context)){
        	CheckRunningAppThread.addAllowedApp("com.android.packageinstaller");
            intent.setPackage("com.android.packageinstaller");
        }else if(appInstalledOrNot("com.google.android.packageinstaller", context)){
        	CheckRunningAppThread.addAllowedApp("com.google.android.packageinstaller");
            intent.setPackage("com.google.android.packageinstaller");
        }
        
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try {
        	context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	Toast.makeText(context, context.getString(R.string.app_install_problem), Toast.LENGTH_LONG).show();
        }
	}
	
	
	
	// Installe l'app. si elle n'est pas installée, sinon la lance.
	public static void installOrLaunchApp( Context context ){
		// Installs the selected exercise's app when it is missing, otherwise launches it. The
		// package name comes from the downloaded Application archive when its file exists, else
		// from the exercise. That package is whitelisted in CheckRunningAppThread before any
		// launch. An exercise without an Application document makes the getFilePath call here
		// throw out of the method.
		ExerciceVO docVO = AppData.getSelectedExercice();
		String apkPath = docVO.getDocument( DocumentVO.DocType.Application).getFilePath(context);
		
		PackageInfo info;
        PackageManager manager = context.getPackageManager();
        String pkgName = "";
        
        try {
        	File apkFile = new File(apkPath);
			
			if(apkFile.exists()){
		        String apkPathBis = apkPath;
	
		        PackageManager pm = context.getPackageManager();
		        info = pm.getPackageArchiveInfo(apkPathBis, 0);
		        info.applicationInfo.sourceDir = apkPathBis;
		        info.applicationInfo.publicSourceDir = apkPathBis;
		        
		        pkgName = info.applicationInfo.packageName;
			}else{
				pkgName = AppData.getSelectedExercice().getAppPackageName();
			}
			
        } catch (Exception e) {
        	// Reading the archive failed, for example because getPackageArchiveInfo returned null;
        	// an install is still attempted and an error toast is shown.
        	System.err.println("error verifying app is installed");
        	installApp( apkPath, context );
        	Toast.makeText(context, context.getString(R.string.exercices_install_app_error), Toast.LENGTH_LONG).show();
            return;
        }
        
        CheckRunningAppThread.addAllowedApp(pkgName);
        // verif si l'app est installé
        try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed.
			// The catch below then shows a not-installed toast for shortcut documents and calls
			// installApp for the others.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo( pkgName , 0);
			
			boolean isInstalled = appInstalledOrNot( pkgName , context);
			
			
			
			if(!isInstalled){
				installApp( apkPath, context );
			}else if(CheckRunningAppThread.getAppMode() != 2 ){
				TrackingVO.addAppTracking(context, AppData.getSelectedExercice(), 1);
				
				if(pkgName.contains("com.excilys") || pkgName.contains("mobi.designmyapp.capico")){
	        		launcheApp(context, manager, appInfo, "capico");
	        	}else{
	        		launcheApp(context, manager, appInfo, null);
	        	}
			}
		} catch (Exception e1) {
			System.err.println("error verifying app is installed");
			
			if(docVO.isShortcutAppDoc()){
				Toast.makeText(context, context.getString(R.string.exercices_launch_app_not_installed), Toast.LENGTH_LONG).show();
			}else{
				installApp( apkPath, context );
			}
		}
	}
	
	
	
	/**
	 * Accepts four numbers from 0 to 255, each followed by one separator character, then a colon
	 * and a port of one or two digits. A port with three or more digits does not match.
	 */
	private static boolean isAddressBroadcastValide(String addr){
		Pattern p = Pattern.compile("^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?).(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?).(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?).(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?):([0-9]{1,2}?)$");

		Matcher m = p.matcher(addr);
		
		return m.matches();
	}
	
	
	
	
	/**
	 * True when getPackageArchiveInfo can parse the file at docPath. A missing or unparsable file
	 * yields null info, the dereference throws, and false is returned. The package name is only
	 * logged.
	 */
	public static boolean isApkValid( String docPath, Context context  ){
		try{
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(docPath, 0);
			info.applicationInfo.sourceDir = docPath;
			info.applicationInfo.publicSourceDir = docPath;
			Log.d("RESSOURCES_UTILS", info.applicationInfo.packageName);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	
	
	
	/**
	 * True when a running process has foreground importance and a name equal to the package; a
	 * null forDefinedAppPackage means the caller's own package. Processes whose names carry a
	 * ":suffix" never match, and a null process list gives false.
	 */
	public static boolean isAppOnForeground(Context context, String forDefinedAppPackage) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = (forDefinedAppPackage==null)?context.getPackageName():forDefinedAppPackage;
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
	
	
	
	/* Checks if external storage is available at least for read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED) || state.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)){
            return true;
        } else {
        	return false;
        }
    }
    
    
    
    
    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
            return true;
        }
        return false;
    }

	
    /**
     * Gate for the API 21 paths in getCurrentProxy and getDrawableRessource.
     */
    public static boolean isLollipopOrLater(){
    	boolean resp = false;
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
    		resp = true;
    	}
    	return resp;
    }
    
    public static boolean isMarshmallowOrLater(){
    	boolean resp = false;
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
    		resp = true;
    	}
    	return resp;
    }

	
	
	
	/**
	 * Returns false at once in ServerVO's disconnected mode, without looking at the network.
	 * Otherwise it is true only while the active network is connected or connecting, which does
	 * not show that the server is reachable. Errors are reported and give false.
	 */
	public static boolean isOnline(Context context ) {
		boolean online = false;
		try{
			// ON regarde d'abord si l'util a le mode deconnecté.
			if(!ServerVO.getInstance().isDisconnectedMode()){
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo netInfo = cm.getActiveNetworkInfo();
		        if (netInfo == null){
		            return false;
		        } else if(netInfo.isConnectedOrConnecting()) {
		        	online = true;
		        }
			}
		}catch(Exception e){
			e.printStackTrace();
			
			ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.Exception, PlaceLogEnum.Tools, context, e);
		}
       
		return online;
    }
	
	
	
	
	/**
	 * Tells whether newParams would change the current system proxy. The result is false when both
	 * are absent, when there is no current proxy and newParams has empty host and port, and when
	 * host, port and exception list all match ignoring case. Every other case gives true. Host h,
	 * port "3128", list "" against the same values gives false; changing the port to "8080" gives
	 * true.
	 */
	public static boolean isProxyParamsDifferents( Context context, ProxyVO newParams ){
		boolean result = true;
		ProxyVO currentProxy = RessourcesUtils.getCurrentProxy(context);
		
		// cas des changements effectuées
		if(currentProxy != null && newParams == null){
			result = true;
		}else if (currentProxy == null && newParams == null){
			result = false;
		}else if(currentProxy == null && newParams.getProxyUrl().equalsIgnoreCase("") && newParams.getProxyPort().equalsIgnoreCase("")){
			result = false;
		}else if(currentProxy == null && newParams != null){
			result = true;
		}else if(newParams.getProxyUrl().equalsIgnoreCase(currentProxy.getProxyUrl()) && newParams.getProxyPort().equalsIgnoreCase(currentProxy.getProxyPort())){
			if(newParams.getProxyException().equalsIgnoreCase(currentProxy.getProxyException())){
				result = false;
			}
		}
		
		return result;
	}
	
	
	
	
	// Renvois true si le wifi est activé, false si il est inactif.
	public static boolean isWifiEnable( Context context ){
		// The result tells whether the Wi-Fi radio is switched on, not whether a network is
		// joined. Errors are reported and give false.
		boolean connected = false;
		try{
			//ON check le wifi 
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			connected = wm.isWifiEnabled();

			System.out.println(connected);
		}catch(Exception e){
			e.printStackTrace();
			
			ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.Exception, PlaceLogEnum.Tools, context, e);
		}

		return connected;
	}
	
	
	
	
	/**
	 * Reads the pattern written by formatDate and getCurrentTime in the default locale and time
	 * zone. "NODATE" gives null without any report, while unreadable text is reported through
	 * ErrorHandler and also gives null. A null argument throws.
	 */
	public static Date parseDate( String dateToParse ){
		if(dateToParse.equalsIgnoreCase("NODATE")){
			return null;
		}
		
		SimpleDateFormat fiterFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = null;
		
		try {
			date = fiterFormat.parse(dateToParse);
		} catch (ParseException e) {
			
			ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.ParseException, PlaceLogEnum.Tools, AppData.getCurrentContext(), e);
		}
		return date;
	}
	
	
	
	
	/**
	 * Copies each element's text form into the list in order. A null array gives an empty list. An
	 * element that cannot be read is reported and skipped, so the list can be shorter than the
	 * array.
	 */
	public static ArrayList<String> parseJsonArrayToArray( JSONArray jsonArray){
		ArrayList<String> listValue = new ArrayList<String>();
		
		if(jsonArray != null){
			int size = jsonArray.length();
	
	        for (int i=0;i<size;i++) { 
	        	try {
	        		listValue.add(jsonArray.get(i).toString());
	        	}catch(JSONException e){
	        		e.printStackTrace();
					
					ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.JSONException, PlaceLogEnum.Tools, AppData.getCurrentContext(), e);
	        	}
	        }  
		}
		
		return listValue;
	}
	
	
	
	/**
	 * Scales the icon's bitmap to 48x48 pixels without filtering, ignoring aspect ratio and screen
	 * density. Only BitmapDrawable icons work; others throw ClassCastException, which both
	 * getAppIconAsDrawable overloads catch and turn into the generic icon.
	 */
	public static Drawable resizeAppIcon( Drawable icon, Context context ){
		int size = 48; 
		Bitmap d = ((BitmapDrawable)icon).getBitmap();

        Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, size, size, false);

        return new BitmapDrawable(context.getResources(), bitmapOrig );
	}
	
	
	
	
	/**
	 * Sends msg once as hex text to port 3030 at the address from getBroadcastAddr, from local
	 * port 7060. The length msg.length()*2 equals the hex length only when each character encodes
	 * to one byte; "WizzbeServerPlease" has 18 characters and goes out as 36 bytes. Send errors,
	 * including a busy port 7060, are printed rather than thrown, and the socket is closed in
	 * every case.
	 */
	private static void sendBroadcast(String msg) {
        DatagramSocket socket = null;
        InetAddress broadcast = RessourcesUtils.getBroadcastAddr();

        byte buf[] = bytesToHexString(msg.getBytes()).getBytes();
        try {
			socket = new DatagramSocket(7060);
			socket.setBroadcast(true);
			DatagramPacket p2 = new DatagramPacket(buf, msg.length()*2, broadcast , 3030);
			socket.send(p2);
        } catch(IOException ioe) {
			if(socket != null && !socket.isClosed())
				socket.close();
			ioe.printStackTrace();
        } finally {
            if(socket != null && !socket.isClosed()){
                socket.close();
            }
        }
    }
	
	
	
	/**
	 * Sets the drawable for buttonId at a fixed density bucket chosen from the screen size on
	 * first use. Screens up to 960x640 get 320 and all others 480, so a 1280x800 screen gets 480.
	 * The view update runs on the UI thread; button wins, and img is used only when button is
	 * null.
	 */
	@SuppressLint("NewApi")
	public static void setButtonImageByScreenDensity( Activity activity, int buttonId, ImageButton button, ImageView img ){
		// Computed only on the first call; later calls reuse the cached bucket even from another
		// activity or screen.
		if(finalDensity == 0){
			dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			if ( (dm.widthPixels <= 960) && (dm.heightPixels <= 640))
	        {
	            finalDensity = 320;
	        }else if ( (dm.widthPixels <= 1280) && (dm.heightPixels <= 800)){
	            finalDensity = 480;
	        }else{
	        	finalDensity = 480;
	        }
		}
		activity.runOnUiThread(() -> {
            if(button != null){
                button.setImageDrawable(activity.getResources().getDrawableForDensity(buttonId,finalDensity)); }
            else if(img != null){
                img.setImageDrawable(activity.getResources().getDrawableForDensity(buttonId,finalDensity));}
        });
	}
	
	
	
	/**
	 * Whitelists the app in CheckRunningAppThread, then builds its intent: gallery packages open
	 * the still-image camera, and others use the package's launch intent. For the capico target
	 * the intent carries the connected user and equipment as Gson JSON, the discipline list, the
	 * server URL, the selected exercise and discipline ids and a connection mode. A missing
	 * activity shows the launch-problem toast.
	 */
	private static void launcheApp( Context context, PackageManager manager, ApplicationInfo appInfo, String launchTarget ){
		Intent appIntent = new Intent();
		CheckRunningAppThread.addAllowedApp(appInfo.packageName);
		
		if(appInfo.packageName.equalsIgnoreCase("com.android.gallery3d") || appInfo.packageName.equalsIgnoreCase("com.google.android.gallery3d")){
			appIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		}else{
			appIntent = manager.getLaunchIntentForPackage(appInfo.packageName);
		}
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Si l'on c'est une  appli capico
		if(launchTarget != null){
			if(launchTarget.equalsIgnoreCase("capico")){
				appIntent.putExtra("json_user", new Gson().toJson(AppData.getConnectedUserVo(), UserVO.class));
				appIntent.putExtra("json_equipement", new Gson().toJson(EquipementVO.getInstance(), EquipementVO.class));
				appIntent.putExtra("liste_discipline", DisciplineVO.getListAllDisciplines());
				appIntent.putExtra("serveur_address", ServerVO.getInstance().toUrl());
				
				appIntent.putExtra("ressource_id", AppData.getSelectedExercice().getId());
				appIntent.putExtra("id_app_discipline",AppData.getSelectedExercice().getDiscipline().getId());
				
				// The mode is "MC" by default, "MCC" on cloud and "MDC" in disconnected mode. The
				// cloud check comes first, so a server flagged both ways reports "MCC".
				String modeConnection = "MC";
				if(ServerVO.getInstance().isOnCloud()){
					modeConnection = "MCC";
				}else if(ServerVO.getInstance().isDisconnectedMode()){
					modeConnection = "MDC"; // mode deconnecté
				}
				appIntent.putExtra("mode_connexion", modeConnection);
			}
		}
		
		try {
        	context.startActivity(appIntent);
        } catch (ActivityNotFoundException e) {
        	Toast.makeText(context, context.getString(R.string.app_launch_problem), Toast.LENGTH_LONG).show();
        }
	}
	
	
	
	/**
	 * Feeds the file in 1024-byte chunks to an MD5 digest and returns 32 lowercase hex characters
	 * via convertHashToString. Any failure, a missing file included, returns null. The stream is
	 * closed in finally, and close errors are ignored.
	 */
	public static String localFileToMD5(String path) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // read returns -1 at the end, which stops the loop; zero-length reads add nothing to
            // the digest.
            while (numRead != -1) {
            	numRead = inputStream.read(buffer);
                if (numRead > 0) {
                	digest.update(buffer, 0, numRead);
                }
            }
            byte [] md5Bytes = digest.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                	inputStream.close();
                } catch (Exception e) { }
            }
        }
    }
	
	
	
	// Utilitaire - Renvois le md5 a partir d'une string
	public static String md5 (String s) {
	    // Hashes a fixed salt prefix followed by s with MD5, using the platform default charset,
	    // and returns 32 uppercase hex characters with each byte padded to two digits (0x0f gives
	    // "0F"). Stored hashes depend on this exact prefix and charset. Returns "" if MD5 is
	    // unavailable.
	    String salted = "SALT_PLACEHOLDER" + s;

		try {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(salted.getBytes());
	        
	        byte messageDigest[] = digest.digest();        
	        StringBuilder hexString = new StringBuilder();
	        for (byte aMessageDigest : messageDigest) {
	            String h = Integer.toHexString(0xFF & aMessageDigest);
	            while (h.length() < 2){
					h = "0" + h;
				}
	            hexString.append(h);
	        }
	        return hexString.toString().toUpperCase(Locale.getDefault());

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
			
			ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.NoSuchAlgorithmException, PlaceLogEnum.Tools, AppData.getCurrentContext(), e);
	    }
	    return "";
	}
	
	
	
	
	// Permet d'utilisr la classe d'intent et le fichier exercice en parametres pour determiner qu'elle applicaiton peut lancer le doc.
	public static Intent setIntentMimeTypeForContent(Intent intent, ExerciceVO vo, Context context){


			String extensionType = "";

			for(DocumentVO doc : vo.getDocuments()){
				File file = new File(doc.getFilePath( context ));
		        String encodedFileName = file.getName().substring(file.getName().lastIndexOf(".")+1).toUpperCase(Locale.getDefault());
				CheckRunningAppThread.setExternalDocAppLaunch(true);
				if(!extensionType.toString().equalsIgnoreCase("")){
					extensionType += ",";
				}
				
				if(encodedFileName.equals("PDF")){
					extensionType += "application/pdf";
				}else if(encodedFileName.equals("DOCX")){
					extensionType += "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
				}else if(encodedFileName.equals("DOC")){
					extensionType += "application/msword";
				}else if(encodedFileName.equals("XLSX")){
					extensionType += "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
				}else if(encodedFileName.equals("XLS")){
					extensionType += "application/vnd.ms-excel";
				}else if(encodedFileName.equals("PPT") || encodedFileName.equals("PPTX") || encodedFileName.equals("PPTM")){
					extensionType += "application/vnd.ms-powerpoint";
				}else if(encodedFileName.equals("GGB")){
					extensionType += "application/vnd.geogebra.file";
				}else if(encodedFileName.equals("EPUB")){
					extensionType += "application/epub+zip";
				}else if(encodedFileName.equals("ODT")){
					extensionType += "application/vnd.oasis.opendocument.text";
				}else if(DocumentVO.KNWOWN_EXTS_VIDEO_LIST.contains( encodedFileName )){
					extensionType += "video/*";
				}else if(DocumentVO.KNWOWN_EXTS_AUDIO_LIST.contains( encodedFileName )){
					extensionType += "audio/*";
				}else if(DocumentVO.KNWOWN_EXTS_IMAGE_LIST.contains( encodedFileName )){
					extensionType += "image/*";
				}else if(DocumentVO.KNWOWN_EXTS_DOC_LIST.contains( encodedFileName ) || DocumentVO.KNWOWN_EXTS_OFFICE_LIST.contains( encodedFileName )){
					extensionType += "application/*";
				}else if(DocumentVO.KNWOWN_EXTS_TXT_LIST.contains( encodedFileName ) || DocumentVO.KNWOWN_EXTS_WEB_LIST.contains( encodedFileName )){
					extensionType += "text/*";
				}else{
					extensionType += "*/*";
				}
			}

	        // Intent.setType clears any data already set on the intent, and setData likewise
	        // clears the type, so a caller needing both uses setDataAndType.
	        intent.setType(extensionType);

	        return intent;
	}




	/**
	 * Same chunked MD5 as localFileToMD5, but read through jcifs from an SMB share, so a remote
	 * copy can be checked against a local file's hash. Network and authentication errors, like any
	 * other failure, return null.
	 */
	public static String smbFileToMD5(SmbFile smbFile) {
		
        InputStream inputStream = null;
        try {
            inputStream = new SmbFileInputStream(smbFile);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
            	numRead = inputStream.read(buffer);
                if (numRead > 0) {
                	digest.update(buffer, 0, numRead);
                }
            }
            byte [] md5Bytes = digest.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                	inputStream.close();
                } catch (Exception e) { }
            }
        }
    }
	
	
	
	
	// Supprime l'application choisi.
	public static void uninstallApp(Context _context, String _packageName){
		// Opens the system uninstall confirmation for the package. The user must confirm, so the
		// app can still be installed when this returns. Errors such as a missing handler are only
		// printed.
		try{
			Intent intent = new Intent(Intent.ACTION_DELETE);
			intent.setData(Uri.parse("package:"+_packageName));
			_context.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}




    /**
     * Extracts every entry under _location, which must end with a separator because entry names
     * are appended to it directly. Entries resolving outside _location are skipped. Files are
     * copied one byte at a time. A file entry whose parent folder was not created by an earlier
     * directory entry makes FileOutputStream throw; the error is reported and extraction ends
     * there, and files already written stay.
     */
    public static void unzip(String _zipFile, String _location) {
    	dirChecker(_location);
    	ZipInputStream zin = null;
    	FileOutputStream fout = null;

        try  {
    		FileInputStream fin = new FileInputStream( _zipFile );
        	zin = new ZipInputStream(fin);
        	ZipEntry ze = null;
        	while ((ze = zin.getNextEntry()) != null) {
	    	    if(!isEntryInsideLocation(_location, new File(_location + ze.getName()))) {
	    	       zin.closeEntry();
	    	       continue;
	    	    }
	    	    if(ze.isDirectory()) {
	    	       dirChecker(_location + ze.getName());
	    	    } else {
	        	    fout = new FileOutputStream(_location + ze.getName());
	 			    for (int c = zin.read(); c != -1; c = zin.read()) {
				        fout.write(c);
	 			    }
	        	    zin.closeEntry();
	        	    // Closing each output here keeps one file open at a time. The finally block
	        	    // closes the last one again if an error struck mid-copy, and a second close is
	        	    // harmless.
	        	    fout.close();
	    	    }
        	}
        	zin.close();
       } catch(FileNotFoundException fn) {
    	   fn.printStackTrace();
    	   
    	   ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.FileNotFoundException, PlaceLogEnum.Tools, AppData.getCurrentContext(), fn);
       } catch(IOException ex) {
    	   ex.printStackTrace();
		   
		   ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.IOException, PlaceLogEnum.Tools, AppData.getCurrentContext(), ex);
       } finally {
    	   closeStream(fout);
    	   closeStream(zin);
       }
    }
    
   
    
    /**
     * Writes each listed file into a new zip under its base name only, the text after the last
     * "/", using 8000-byte reads. Two inputs with the same base name make putNextEntry throw a
     * ZipException, which is reported like any IOException and ends the archive. The first failure
     * stops the loop; finally closes the current input and the zip stream.
     */
    public static void zip(String[] _files, String zipFileName) {
    	BufferedInputStream origin = null;
    	ZipOutputStream out = null;
    	try {
    		FileOutputStream dest = new FileOutputStream(zipFileName);
    		out = new ZipOutputStream(new BufferedOutputStream(dest));
    		byte data[] = new byte[8000];

    		for(String file : _files) {
    			Log.v("Compress", "Adding: " + file);
    			FileInputStream fi = new FileInputStream(file);
    			origin = new BufferedInputStream(fi, 8000);

    			ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
    			out.putNextEntry(entry);
    			int count;

    			while ((count = origin.read(data, 0, 8000)) != -1) {
    				out.write(data, 0, count);
    			}
    			origin.close();
       		}
    		out.close();
    	} catch(FileNotFoundException fn) {
     	   fn.printStackTrace();
           ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.FileNotFoundException, PlaceLogEnum.Tools, AppData.getCurrentContext(), fn);
        } catch(IOException ex) {
     	   ex.printStackTrace();
           ErrorHandler.displayError( PrefixLogEnum.S, ExceptionLogEnum.IOException, PlaceLogEnum.Tools, AppData.getCurrentContext(), ex);
    	} finally {
    		closeStream(origin);
    		closeStream(out);
    	}
    }

    /**
     * Closes the stream if present, printing rather than throwing a close error. unzip and zip use
     * it in their finally blocks.
     */
    public static void closeStream(Closeable stream) {
    	if (stream != null) {
    		try {
    			stream.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
}
