/*
 * Runs as an Android service that owns a SIP stack through AmsipTask. It builds an account from
 * the current server and user, configures codecs, audio processing, transport and registration,
 * then starts the stack's event thread with messageHandler as the receiver of its events. Each
 * event is routed by the identifier it carries (registration, call or subscription) and updates
 * the shared mAmsipCalls list, the audio mode, the wake locks and the ring players before it is
 * forwarded to the registered IAmsipServiceListener objects. Starting and stopping the layer,
 * stopping the players and refreshing the registration are queued on one single-thread executor,
 * so they run in the order they were submitted. Broadcast receivers for connectivity, alarm
 * wake-ups, headset plugs and phone state trigger restarts, registration refreshes and hold or
 * unhold of calls.
 */
package ls.wizzbe.tablette.utils.amsip;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.beldanix.amsip.AmsipAccount;
import com.beldanix.amsip.AmsipCall;
import com.beldanix.amsip.AmsipMediaCodecFinder;
import com.beldanix.amsip.AmsipMediaCodecInfo;
import com.beldanix.amsip.AmsipTask;
import com.beldanix.amsip.AmsipWakeLock;
import com.beldanix.amsip.AudioCompatibility;
import com.beldanix.amsip.AudioInput;
import com.beldanix.amsip.AudioOutput;
import com.beldanix.amsip.H264MediaCodecDecoder;
import com.beldanix.amsip.H264MediaCodecEncoder;
import com.beldanix.amsip.IAmsipService;
import com.beldanix.amsip.IAmsipServiceListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ConnectionUserVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.data.AppData;

/**
 * Implements IAmsipService so that bound clients and the static getService() accessor can drive
 * calls, audio routing and listeners. Call state is kept in AmsipCall objects whose mState runs 0
 * (created), 1 (provisional answer), 2 (established) and 3 (ended). The audio and wake-lock
 * cleanup only runs when no call with a positive cid is left in state 0, 1 or 2.
 */
public class AmsipService extends Service implements IAmsipService {

    /* Debug level for AmSip traces */
    private static final int AMSIP_DEBUG_LEVEL = 6;
    /**
     * Tag for the screen wake lock created in onCreate.
     */
    private static final String VBYANTISIP_WAKELOCK = "com.beldanix.VBYANTISIP_CAUSES_WAKEUP";
    /**
     * Action shared by the alarm PendingIntent in SetAlarm and CancelAlarm and by the receiver
     * filter in setupBroadcastReceiver. All three must use the same string, or alarms stop
     * reaching the receiver and cancel no longer matches the armed alarm.
     */
    private static final String VBYANTISIP_ALARM_WAKEUP = "com.beldanix.VBYANTISIP_ALARM_WAKEUP";
    /**
     * Tag for the keyguard lock, which onCreate creates only below Lollipop.
     */
    private static final String VBYANTISIP_KEYGUARDLOCK = "com.beldanix.VBYANTISIP_UNLOCK_DEVICE";
    /**
     * Tag for the Wi-Fi lock that turnKeepScreenActiveOn and turnKeepScreenActiveOff hold during
     * calls.
     */
    private static final String VBYANTISIP_WIFILOCK = "com.beldanix.VBYANTISIP_WIFI_LOCK";
    /**
     * Notification id passed to stopForegroundCompat when the service is destroyed.
     */
    private static final int VOIPBYANTISIP_ID = 1;
    private static final int VOIPBYANTISIP_INCOMING_CALL_ID = 2;
    private final String mTag = "AmsipService";

    /**
     * Static handle that getService() returns. onCreate and StartAmsipLayer set it and onDestroy
     * clears it, so callers get null outside the service's life.
     */
    private static AmsipService mAmsipService = null;
    private AmsipServiceBinder mBinder;
    private AmsipTask mAmsipTask;
    private AmsipAccount mAccount;
    private SharedPreferences mConfiguration;
    private AudioManager mAManager;
    private AmsipAlarmBroadcastReceiver amsipAlarmBroadcastReceiver = null;
    private AmsipBroadcastReceiver amsipBroadcastReceiver = null;
    private NetworkBroadcastReceiver networkBroadcastReceiver = null;
    private AmsipPhoneStateBroadcastReceiver amsipPhoneStateBroadcastReceiver = null;
    private boolean mBluetoothDeviceIsConnected = false;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mHeadsetIsConnected = false;
    private MediaPlayer mPlayer_ringback = null;
    private MediaPlayer mPlayer_ringtone = null;
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * A synchronized list still needs a manual lock for iteration, so every loop over the
     * listeners in this class holds synchronized (mListeners).
     */
    private final List<IAmsipServiceListener> mListeners = Collections.synchronizedList(new ArrayList<IAmsipServiceListener>());
    private TelephonyManager mTelephonyManager;
    private Vibrator mVibrator;
    /**
     * Created in onCreate as a CopyOnWriteArrayList, so loops in the event handlers can remove
     * calls or see removals without a ConcurrentModificationException. It is null again after
     * onDestroy.
     */
    private List<AmsipCall> mAmsipCalls = null;
    private final int mMaxConcurentCall = 1;
    /**
     * Holds the id returned by amregisterstart. It is positive while registered, 0 after
     * StopAmsipLayer, and negative when the start failed. The alarm receiver refreshes only while
     * it is positive.
     */
    private int registration_id = 0;
    /**
     * Non-reference-counted lock (see onCreate), so one release in turnKeepScreenActiveOff undoes
     * any number of acquires.
     */
    private PowerManager.WakeLock mScreenWakeLock = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    private WifiManager.WifiLock mWifiLockCall = null;
    /**
     * Read in onCreate. When true, StartAmsipLayer resets the key_enable_init_report preference to
     * false after a successful setup.
     */
    private boolean enable_init_report = false;
    private boolean enable_call_report = false;
    /**
     * Single-thread executor, so queued jobs such as init, stop, start and player shutdown run one
     * at a time in submission order. It is null after onDestroy.
     */
    private ExecutorService mExecutorService;
    /**
     * Filled only when foreground support is looked up by reflection; stopForegroundCompat falls
     * back from mStopForeground to mSetForeground.
     */
    private Method mSetForeground = null;
    private Method mStartForeground = null;
    private Method mStopForeground = null;
    private final static Class<?>[] mSetForegroundSignature = new Class[]{boolean.class};
    private final static Class<?>[] mStartForegroundSignature = new Class[]{int.class, Notification.class};
    private final static Class<?>[] mStopForegroundSignature = new Class[]{boolean.class};
    /**
     * Argument arrays reused for every reflective call instead of being allocated each time.
     */
    private final Object[] mSetForegroundArgs = new Object[1];
    private final Object[] mStartForegroundArgs = new Object[2];
    private final Object[] mStopForegroundArgs = new Object[1];

    /**
     * The handler is built on the thread that constructs the service, so every stack event and
     * every per-call state change below runs on that thread's looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Events that arrive before the task exists or before its thread started are dropped
            // without being released.
            if (mAmsipTask == null)
                return;
            if (mAmsipTask.thread_started == false)
                return;

            // Code -1 carries no native event: listeners get onNewAmsipCallEvent(null) and msg.obj
            // is never read.
            if (msg.what == -1) { /* special case! */
                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onNewAmsipCallEvent(null);
                    }
                }
                return;
            }

            long evt = 0;

            // For other codes msg.obj holds the native event handle boxed as a Long. A handle of 0
            // means there is nothing to decode or release.
            if (msg.what >= 0) {
                evt = (Long)msg.obj;
            }
            if (evt == 0)
                return;
            Log.i("AmsipService", "AmsipEvent received (?" + msg.what + " " + msg.arg1 + " " + msg.arg2 + ")");
            // The first positive id decides the handler, tested in the order registration, call,
            // incoming subscription, outgoing subscription. The event is released only after the
            // handler returns, because every handler still reads fields from it.
            int cid = mAmsipTask.ameventgetcid(evt);
            int rid = mAmsipTask.ameventgetrid(evt);
            int nid = mAmsipTask.ameventgetnid(evt);
            int sid = mAmsipTask.ameventgetsid(evt);

            if (rid > 0) {
                onAmsipRegistrationEvent(msg);
                mAmsipTask.ameventrelease(evt);
                return;
            }
            if (cid > 0) {
                onAmsipCallEvent(msg);
                mAmsipTask.ameventrelease(evt);
                return;
            }
            if (nid > 0) {
                onIncomingSubscriptionEvent(msg);
                mAmsipTask.ameventrelease(evt);
                return;
            }
            if (sid > 0) {
                onOutgoingSubscriptionEvent(msg);
                mAmsipTask.ameventrelease(evt);
                return;
            }

            // Code 23 is a request outside any call. Only MESSAGE bodies are decoded and shown as
            // a toast, but every such request is answered 200 by transaction id, whatever its
            // method.
            if (msg.what == 23) {      /* incoming request */
                byte[] body = mAmsipTask.ameventgetrequestbody(evt, 0);
                String req = mAmsipTask.ameventgetmethod(evt);
                try {
                    if (req.equalsIgnoreCase("MESSAGE")) {
                        // A decoding or toast failure is caught, so the 200 answer below is still
                        // sent.
                        String text = new String(body, "UTF-8");

                        Toast.makeText(getApplicationContext(), "Chat Message: \n" + text,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int tid = mAmsipTask.ameventgettid(evt);
                mAmsipTask.ammessageanswer(tid, 200);
            }

            // Events matched by no branch are released here, which keeps each event released
            // exactly once.
            mAmsipTask.ameventrelease(evt);
        }
    };

    /**
     * Guards setAudioInCallMode and setAudioNormalMode so that repeated calls of either one do
     * nothing.
     */
    private boolean mInCallAudioMode = false;
    /**
     * True while STREAM_MUSIC is soloed and the audio mode is switched. setAudioNormalMode and the
     * audio focus handler undo both only when it is set.
     */
    private boolean mSoloEnabled = false;
    /**
     * mBluetoothScoOn records that SCO routing was switched on. mBluetoothStartedOn records that
     * startBluetoothSco returned without throwing, so stopBluetoothSco is called only after a
     * start.
     */
    private boolean mBluetoothScoOn = false;
    private boolean mBluetoothStartedOn = false;
    /**
     * Created lazily in setAudioInCallMode and passed to abandonAudioFocus in setAudioNormalMode;
     * it stays null until the first in-call switch.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = null;
    private final long[] workValues = new long[16];
    private final long[] totalValues = new long[16];
    private final float[] cpuUsage = new float[16];
    private int active_cid = -1;

    /**
     * Alternative echo setup, chosen when key_apm_alternative is not "0". In earpiece mode without
     * key_apm_in_earpiecemode, both the canceller and the limiter are off. With key_echo_limiter
     * set, the canceller is off and the limiter is on. Otherwise the limiter is off and the
     * canceller follows the account setting.
     */
    private void amsipapm_configure(Boolean earpiece_mode) {
        if (mConfiguration.getBoolean("key_apm_in_earpiecemode", false) == false && earpiece_mode) {
            mAmsipTask.amoptionenableechocanceller(0, 0, 0);
            Log.i(mTag, "earpiece_mode: echo canceller disabled");

            try {
                // The four limiter values are parsed from string preferences. If any of them fails
                // to parse, the empty catch skips only the limiter call, and the canceller setting
                // made just above stays applied.
                Float amsip_apm_threshold = Float.valueOf(mConfiguration.getString("key_threshold", "0.02"));
                Float amsip_apm_speed = Float.valueOf(mConfiguration.getString("key_speed", "0.02"));
                Float amsip_apm_force = Float.valueOf(mConfiguration.getString("key_force", "50.0"));
                Integer amsip_apm_sustain = Integer.valueOf(mConfiguration.getString("key_sustain", "300"));
                mAmsipTask.amoptionsetecholimitation(0, amsip_apm_threshold, amsip_apm_speed, amsip_apm_force, amsip_apm_sustain);
                Log.i(mTag, "earpiece_mode: echo limitation disabled");
            } catch (Exception e) {

            }
        } else {
            if (Boolean.valueOf(mConfiguration.getBoolean("key_echo_limiter", false)).booleanValue() == true) {
                mAmsipTask.amoptionenableechocanceller(0, 0, 0);
                Log.i(mTag, "speaker_mode: echo canceller enabled");

                try {
                    Float amsip_apm_threshold = Float.valueOf(mConfiguration.getString("key_threshold", "0.02"));
                    Float amsip_apm_speed = Float.valueOf(mConfiguration.getString("key_speed", "0.02"));
                    Float amsip_apm_force = Float.valueOf(mConfiguration.getString("key_force", "50.0"));
                    Integer amsip_apm_sustain = Integer.valueOf(mConfiguration.getString("key_sustain", "300"));
                    mAmsipTask.amoptionsetecholimitation(1, amsip_apm_threshold, amsip_apm_speed, amsip_apm_force, amsip_apm_sustain);
                    Log.i(mTag, "speaker_mode: echo limitation enabled");
                } catch (Exception e) {

                }
            } else {
                try {
                    Float amsip_apm_threshold = Float.valueOf(mConfiguration.getString("key_threshold", "0.02"));
                    Float amsip_apm_speed = Float.valueOf(mConfiguration.getString("key_speed", "0.02"));
                    Float amsip_apm_force = Float.valueOf(mConfiguration.getString("key_force", "50.0"));
                    Integer amsip_apm_sustain = Integer.valueOf(mConfiguration.getString("key_sustain", "300"));
                    mAmsipTask.amoptionsetecholimitation(0, amsip_apm_threshold, amsip_apm_speed, amsip_apm_force, amsip_apm_sustain);
                    Log.i(mTag, "speaker_mode: echo limitation disabled");
                } catch (Exception e) {

                }
                // Accounts built in this file always enable echo cancellation, so this branch
                // takes the enabled canceller call with its fixed 160 and 3200 arguments.
                if (mAccount.isEchoCancellation() == false) {
                    mAmsipTask.amoptionenableechocanceller(0, 0, 0);
                    Log.i(mTag, "speaker_mode: echo canceller disabled");
                } else {
                    mAmsipTask.amoptionenableechocanceller(1, 160, 3200);
                    Log.i(mTag, "speaker_mode: echo canceller enabled");
                }
            }
        }
    }

    /**
     * Ends every tracked call locally without waiting for stack events. Each call is stopped,
     * marked ended, reported to listeners with state 3, removed and reported as removed. The
     * audio, screen and player cleanup runs once nothing active is left.
     */
    private void cancelAllCalls() {
        /* iterate over a copy: calls are removed from the list inside the loop */
        for (AmsipCall mAmsipCall : new ArrayList<AmsipCall>(mAmsipCalls)) {
            mAmsipCall.stop();
            Log.i(mTag, "CALL: CLOSED");

            if (mAmsipCall.mState < 2) {
                mAmsipCall.isIncomingCall();
            }
            // end_date is stamped in wall-clock milliseconds, and only for calls that had been
            // established.
            if (mAmsipCall.mState == 2) {
                mAmsipCall.end_date = new GregorianCalendar().getTime().getTime();
            }
            mAmsipCall.mState = 3;

            // Counts other established calls; the call being closed already has state 3, so it is
            // excluded. If one is still up, only the ringtone and ringback stop. For example,
            // closing the only established call gives 0 established and 0 pending, so normal audio
            // mode is restored.
            int number = 0;
            for (AmsipCall amsipCall : mAmsipCalls) {
                if (amsipCall.cid > 0 && amsipCall.mState == 2) {
                    number++;
                }
            }
            if (number >= 1) {
                stopPlayer();
            } else {
                number = 0;
                for (AmsipCall amsipCall : mAmsipCalls) {
                    if (amsipCall.cid > 0 && amsipCall.mState < 2) {
                        number++;
                    }
                }
                if (number == 0) {
                    /* no other call left: back to normal audio mode */
                    Log.i(mTag, "CALL: CLOSED no more call, closing all");
                    setAudioNormalMode();
                    turnKeepScreenActiveOff();
                    stopPlayer();
                    AudioOutput.beready = false;
                    AudioInput.beready = false;

                }
            }
            // Listeners first see the call in state 3 and only then its removal, the same order
            // the stop and released events produce.
            synchronized (mListeners) {
                for (IAmsipServiceListener listener : mListeners) {
                    listener.onStatusAmsipCallEvent(mAmsipCall);
                }
            }
            Log.i(mTag, "CALL: RELEASED");
            if (mAmsipCall.mState == 2) {
                mAmsipCall.end_date = new GregorianCalendar().getTime().getTime();
            }
            mAmsipCall.mState = 3;
            // Removing from the live list is allowed here because the outer loop walks a snapshot
            // copy.
            mAmsipCalls.remove(mAmsipCall);
            synchronized (mListeners) {
                for (IAmsipServiceListener listener : mListeners) {
                    listener.onRemoveAmsipCallEvent(mAmsipCall);
                }
            }

            /* counting continues from the value computed above */
            for (AmsipCall amsipCall : mAmsipCalls) {
                if (amsipCall.cid > 0 && amsipCall.mState == 2) {
                    number++;
                }
            }
            if (number >= 1) {
                stopPlayer();
            } else {
                int number2 = 0;
                for (AmsipCall amsipCall : mAmsipCalls) {
                    if (amsipCall.cid > 0 && amsipCall.mState < 2) {
                        number2++;
                    }
                }
                if (number2 == 0) {
                    /* no other call left: back to normal audio mode */
                    setAudioNormalMode();
                    turnKeepScreenActiveOff();
                    stopPlayer();
                    AudioOutput.beready = false;
                    AudioInput.beready = false;
                }
            }
        }
    }

    /**
     * Recomputes mBluetoothDeviceIsConnected from the headset and A2DP profile proxies. It becomes
     * true if any device in either profile reports STATE_CONNECTED, while devices still connecting
     * are only logged. A null proxy skips that profile.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void checkIfBluetoothDeviceIsConnected() {
        // The profile query API needs Honeycomb. On older releases the flag keeps whatever value
        // it already had.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        try {
            mBluetoothDeviceIsConnected = false;
            if (mBluetoothHeadset != null) {
                List<BluetoothDevice> ld = mBluetoothHeadset.getConnectedDevices();
                for (BluetoothDevice device : ld) {
                    if (mBluetoothHeadset.getConnectionState(device)
                            == BluetoothProfile.STATE_CONNECTING) {
                        Log.i(mTag, "bluetooth: checkIfBluetoothDeviceIsConnected headset device connecting: " + device);
                    } else if (mBluetoothHeadset.getConnectionState(device)
                            == BluetoothProfile.STATE_CONNECTED) {
                        Log.i(mTag, "bluetooth: checkIfBluetoothDeviceIsConnected headset device connected: " + device);
                        mBluetoothDeviceIsConnected = true;
                    }
                }
            }
            if (mBluetoothA2dp != null) {
                List<BluetoothDevice> ld = mBluetoothA2dp.getConnectedDevices();
                for (BluetoothDevice device : ld) {
                    if (mBluetoothA2dp.getConnectionState(device)
                            == BluetoothProfile.STATE_CONNECTING) {
                        Log.i(mTag, "bluetooth: checkIfBluetoothDeviceIsConnected A2dp device connecting: " + device);
                    } else if (mBluetoothA2dp.getConnectionState(device)
                            == BluetoothProfile.STATE_CONNECTED) {
                        Log.i(mTag, "bluetooth: checkIfBluetoothDeviceIsConnected A2dp device connected: " + device);
                        mBluetoothDeviceIsConnected = true;
                    }
                }
            }
        } catch (SecurityException se) {
            Log.e(mTag, "SecurityException occured // checkIfBluetoothDeviceIsConnected // bluetooth support is not granted...", se);
            mBluetoothAdapter = null;
            mBluetoothA2dp = null;
            mBluetoothHeadset = null;
            mBluetoothDeviceIsConnected = false;
        } catch (Exception e) {
            Log.e(mTag, "Exception occured // checkIfBluetoothDeviceIsConnected // bluetooth support is broken...", e);
            mBluetoothAdapter = null;
            mBluetoothAdapter = null;
            mBluetoothHeadset = null;
            mBluetoothDeviceIsConnected = false;
        }
    }

    /**
     * Create a file from internal resource to flash filesystem.
     *
     * @param fileName     the name of the file to create on flash
     * @param subDirectory the path
     * @param resFile      the resource file will be read
     */
    private void createFileFromRessource(String fileName, String subDirectory, int resFile) {
        String destPath = getApplication().getApplicationContext().getFilesDir().getAbsolutePath() + subDirectory;
        File fileTo = new File(destPath, fileName);
        try {
            File subRepo = new File(destPath);
            if (!subRepo.exists()) {
                if (subRepo.mkdir()) {
                    Log.i(mTag, subDirectory + " directory Created");
                } else {
                    Log.e(mTag, subDirectory + " directory Not created");
                }
            }
            if (!fileTo.exists() && fileTo.createNewFile()) {
                BufferedOutputStream bo = new BufferedOutputStream(new FileOutputStream(fileTo));
                BufferedInputStream bi = new BufferedInputStream(this.getResources().openRawResource(resFile));
                byte[] data = new byte[2048];
                int size;
                while ((size = bi.read(data)) > 0) {
                    bo.write(data, 0, size);
                }
                bo.flush();
                bo.close();
                Log.i(mTag, fileTo.getAbsolutePath() + " Created");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Count Cores of Device.
     *
     * @return NumCores
     */
    private int getNumCores() {
        class CpuFilter implements FileFilter {

            @Override
            public boolean accept(File pathname) {
                return Pattern.matches("cpu[0-9]+", pathname.getName());
            }
        }
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // List all the entries
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Returns the running instance, or null before creation or after onDestroy.
     */
    public static AmsipService getService() {
        return mAmsipService;
    }

    /**
     * Runs once on the executor from onCreate. It initialises the stack at debug level 6 and
     * registers the audio capabilities, then picks hardware H.264 codecs. StartAmsipLayer repeats
     * the same codec selection after every amreset, so a change to the selection has to be made in
     * both places.
     */
    private void initAmsipLayer() {

        // A non-zero aminit result aborts before anything else is registered.
        if (mAmsipTask.aminit(AMSIP_DEBUG_LEVEL) != 0)
            return;

        /* register audio capabilites */
        mAmsipTask.registeraudio();

        // codec_loaded is set by the codec-finder thread started in onCreate. If that thread has
        // not finished by the time this job runs, no MediaCodec encoder or decoder is registered
        // here.
        if (AmsipMediaCodecFinder.codec_loaded == true) {
            if (AmsipMediaCodecFinder.AvcEncoders.size() > 0) {
                int retmsh264mediaencoder = mAmsipTask.registermsh264mediaencoder(Build.VERSION.SDK_INT);
                if (retmsh264mediaencoder >= 0) {
                    Log.i(mTag, "MediaCodec Encoder H264 available!");
                }
                // A non-default preference is matched case-insensitively against "<codec
                // name>(<format label>)". A codec named X with color format 21 gives "X(NV12)". If
                // no entry matches, mMediaCodecInfo keeps its previous value.
                String pref = mConfiguration
                        .getString("key_h264_hardware_encoder_name", "default");
                if (!pref.equalsIgnoreCase("default")) {
                    Log.i(mTag, "H264MediaCodecEncoder H264 preference = " + pref);
                    for (int i = 0; i < AmsipMediaCodecFinder.AvcEncoders.size(); i++) {
                        AmsipMediaCodecInfo codec = AmsipMediaCodecFinder.AvcEncoders.get(i);
                        String format_name = "?";
                        // The integer color formats are turned into short labels only so they can
                        // be compared with the preference string; unknown formats become "?".
                        if (codec.mColorFormat == 19)
                            format_name = "YUV";
                        else if (codec.mColorFormat == 20)
                            format_name = "YUVPP";
                        else if (codec.mColorFormat == 21)
                            format_name = "NV12";
                        else if (codec.mColorFormat == 39)
                            format_name = "YUVPPS";
                        else if (codec.mColorFormat == 2130706688)
                            format_name = "TIYUVPSP";
                        else if (codec.mColorFormat == 2130706433)
                            format_name = "TIYUVPSPI";
                        else if (codec.mColorFormat == 2141391872)
                            format_name = "QYUVSP";
                        String full_name = codec.info.getName() + "(" + format_name + ")";
                        if (full_name.equalsIgnoreCase(pref)) {
                            H264MediaCodecEncoder.mMediaCodecInfo = codec;
                            Log.i(mTag, "H264MediaCodecEncoder H264 selected = " + codec.info.getName() + " (" + codec.mColorFormat + ")");
                            break;
                        }
                    }
                } else {
                    // With the default preference, the first encoder the finder listed is used.
                    H264MediaCodecEncoder.mMediaCodecInfo = AmsipMediaCodecFinder.AvcEncoders.get(0);
                    Log.i(mTag, "H264MediaCodecEncoder H264 default selected = " + H264MediaCodecEncoder.mMediaCodecInfo.info.getName() + " (" + H264MediaCodecEncoder.mMediaCodecInfo.mColorFormat + ")");
                }
            }
            if (AmsipMediaCodecFinder.AvcDecoders.size() > 0) {
                int retmsh264mediadecoder = mAmsipTask.registermsh264mediadecoder(Build.VERSION.SDK_INT);
                if (retmsh264mediadecoder >= 0) {
                    Log.i(mTag, "MediaCodec Decoder H264 available!");
                }
                String pref = mConfiguration
                        .getString("key_h264_hardware_decoder_name", "default");
                if (!pref.equalsIgnoreCase("default")) {
                    Log.i(mTag, "H264MediaCodecDecoder H264 preference = " + pref);
                    for (int i = 0; i < AmsipMediaCodecFinder.AvcDecoders.size(); i++) {
                        AmsipMediaCodecInfo codec = AmsipMediaCodecFinder.AvcDecoders.get(i);
                        String format_name = "?";
                        if (codec.mColorFormat == 19)
                            format_name = "YUV";
                        else if (codec.mColorFormat == 20)
                            format_name = "YUVPP";
                        else if (codec.mColorFormat == 21)
                            format_name = "NV12";
                        else if (codec.mColorFormat == 39)
                            format_name = "YUVPPS";
                        else if (codec.mColorFormat == 2130706688)
                            format_name = "TIYUVPSP";
                        else if (codec.mColorFormat == 2130706433)
                            format_name = "TIYUVPSPI";
                        else if (codec.mColorFormat == 2141391872)
                            format_name = "QYUVSP";
                        String full_name = codec.info.getName() + "(" + format_name + ")";
                        if (full_name.equalsIgnoreCase(pref)) {
                            H264MediaCodecDecoder.mMediaCodecInfo = codec;
                            Log.i(mTag, "H264MediaCodecDecoder Decoder H264 selected = " + codec.info.getName() + " (" + codec.mColorFormat + ")");
                            break;
                        }
                    }
                } else {
                    H264MediaCodecDecoder.mMediaCodecInfo = AmsipMediaCodecFinder.AvcDecoders.get(0);
                    Log.i(mTag, "H264MediaCodecDecoder H264 default selected = " + H264MediaCodecDecoder.mMediaCodecInfo.info.getName() + " (" + H264MediaCodecDecoder.mMediaCodecInfo.mColorFormat + ")");
                }
            }

            /* 1023: preferred video codec list, 1024: deferred video codec list */
            String arg;
            // The hardware encoder goes into the preferred list only when the user enabled it and
            // a codec was actually selected. Otherwise the two software encoders are preferred and
            // the hardware one is deferred.
            if (mConfiguration
                    .getBoolean("key_videocodec_h264_hw_encoder", false) &&
                    H264MediaCodecEncoder.mMediaCodecInfo != null) {
                arg = "MSH264MediaCodecEnc";
                mAmsipTask.amoptionsetoptionstring(1023, arg);
                arg = "MSX264Enc";
                mAmsipTask.amoptionsetoptionstring(1024, arg);
                arg = "MSOPENH264Enc";
                mAmsipTask.amoptionsetoptionstring(1024, arg);
            } else {
                arg = "MSH264MediaCodecEnc";
                mAmsipTask.amoptionsetoptionstring(1024, arg);
                arg = "MSX264Enc";
                mAmsipTask.amoptionsetoptionstring(1023, arg);
                arg = "MSOPENH264Enc";
                mAmsipTask.amoptionsetoptionstring(1023, arg);
            }
            // The hardware decoder follows the same rule: preferred only when it is enabled and
            // selected, deferred otherwise.
            if (mConfiguration
                    .getBoolean("key_videocodec_h264_hw_decoder", false) &&
                    H264MediaCodecDecoder.mMediaCodecInfo != null) {
                arg = "MSH264MediaCodecDec";
                mAmsipTask.amoptionsetoptionstring(1023, arg);
            } else {
                arg = "MSH264MediaCodecDec";
                mAmsipTask.amoptionsetoptionstring(1024, arg);
            }
        }
    }

    /**
     * Queued on the executor by initiateOutgoingCall (video_mode 0) and initiateOutgoingVideoCall
     * (video_mode 1). It returns silently when the account is incomplete, the stack thread is not
     * running, or a call is already active.
     */
    private void initiateOutgoingCallJob(String destination, int video_mode) {

        try {
            // Refreshes enable_call_report from preferences before each dial; a read failure keeps
            // the previous value.
            enable_call_report = mConfiguration
                    .getBoolean("key_enable_call_report", false);
        } catch (Exception e2) {

        }

        int number;

        if (mAccount.isDefined() == false)
            return;

        /* many calls are not expected, thread should be started... */
        if (mAmsipTask.thread_started == false) {
            return;
        }
        if (mAmsipTask.running == false) {
            return;
        }

        /* ignore new call request if too much calls */
        number = 0;
        // Counts calls with a positive cid in states 0 to 2. A single active or ringing call is
        // enough to refuse the new dial.
        for (AmsipCall amsipCall : mAmsipCalls) {
            if (amsipCall.cid > 0 && amsipCall.mState <= 2) {
                number++;
            }
        }
        /* do not accept more than a certain number of simultaneous calls */
        if (number >= 1)
            return;

        // A bare user part is turned into a SIP URI on the account domain: "1234" becomes
        // "sip:1234@" followed by the domain. Values that already start with a scheme or a quote,
        // or end in '>', are passed on unchanged.
        destination = destination.trim();
        if (!(destination.startsWith("sip:") || destination.startsWith("sips:") || destination.startsWith("tel:") || destination.startsWith("\"") || destination.endsWith(">"))) {
            destination = String.format("sip:%s@%s",
                    destination, mAccount.getDomain());
        }

        // The call starts in state 0 with zero ids; cid is filled in only if the stack accepts the
        // session.
        AmsipCall mAmsipCall = new AmsipCall();
        mAmsipCall.tid = 0;
        mAmsipCall.cid = 0;
        mAmsipCall.did = 0;
        mAmsipCall.mState = 0;
        mAmsipCall.mRemoteUri = destination;

        // The key_video_enableinoutgoingcalls preference upgrades a plain audio dial to video.
        if (video_mode == 0 && mConfiguration
                .getBoolean("key_video_enableinoutgoingcalls", false) == true) {
            video_mode = 1;
        }

        if (video_mode == 1) {
            mAmsipCall.mVideoStarted = true;
            mAmsipCall.mOpenVideoGUI = true;
        }

        int cid = 0;
        if (video_mode == 1) {
            // An empty or null outbound proxy sends no route. Otherwise the proxy is wrapped as a
            // loose route: proxy host P gives "<sip:P;lr>".
            if (mAccount.getOutboundProxy() == null || mAccount.getOutboundProxy().length() == 0) {
                cid = mAmsipTask.amsessionstartwithvideo(mAccount.getIdentity(), destination, "sip:" + mAccount.getDomain(), null);
            } else {
                cid = mAmsipTask.amsessionstartwithvideo(mAccount.getIdentity(), destination, "sip:" + mAccount.getDomain(), "<sip:" + mAccount.getOutboundProxy() + ";lr>");
            }

        } else {
            if (mAccount.getOutboundProxy() == null || mAccount.getOutboundProxy().length() == 0) {
                cid = mAmsipTask.amsessionstart(mAccount.getIdentity(), destination, "sip:" + mAccount.getDomain(), null);
            } else {
                cid = mAmsipTask.amsessionstart(mAccount.getIdentity(), destination, "sip:" + mAccount.getDomain(), "<sip:" + mAccount.getOutboundProxy() + ";lr>");
            }
        }
        // A non-positive cid means the stack refused the session, so nothing is tracked and
        // listeners hear nothing. The call is added before listeners are told, so they find it in
        // the list.
        if (cid > 0) {
            mAmsipCall.cid = cid;
            mAmsipCalls.add(mAmsipCall);
            synchronized (mListeners) {
                for (IAmsipServiceListener listener : mListeners) {
                    listener.onNewAmsipCallEvent(mAmsipCall);
                }
            }
            // Only output audio is readied at dial time. Input is enabled later, by early media in
            // a provisional answer or by the connected event.
            turnKeepScreenActiveOn();
            AudioOutput.beready = true;
        }
    }

    private void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (Exception e) {
            // Should not happen.
            Log.e(mTag, "Unable to invoke method", e);
        }
    }

    /**
     * Posts the recorder restart to the UI thread of the activity that AppData.getCurrentContext()
     * returns.
     */
    static void scheduleUiThreadTask() {
        AppData.getCurrentContext().runOnUiThread(
                () -> {
                    AmsipService.restartRecordingTask();
                }
        );
    }

    static void restartRecordingTask() {
        AppData.getRecorderDoc().restartRecording();
    }


    /**
     * Runs after cancelAllCall. The flag is cleared first, so the recorder restarts only once per
     * cancel. The restart is delayed by 500 ms and then moved to the UI thread. new Handler()
     * binds to the caller's looper, so the calling thread must have one.
     */
    private void launchAudioRecorder() {
        if (AppData.getRecorderDoc() != null && AppData.getRecorderDoc().isNeedRecordAtEndOfAmsipCall()) {
            AppData.getRecorderDoc().setNeedRecordAtEndOfAmsipCall(false);
            new Handler().postDelayed(
                    AmsipService::scheduleUiThreadTask,
                    500
            );
        }
    }


    /**
     * Handles every event that carries a call id and returns 0 when handled or ignored, and -1
     * when there is no event handle. The tracked call is found by cid; an unknown cid is only
     * acted on for a new incoming call. Every other code updates the matched call's state, audio
     * mode and players, then notifies listeners.
     */
    private int onAmsipCallEvent(Message c) {
        AmsipCall targetCall = null;

        long evt = 0;
        if (c.what >= 0) {
            evt = (Long)c.obj;
        }

        if (evt == 0) {
            return -1;
        }

        int tid = mAmsipTask.ameventgettid(evt);
        int cid = mAmsipTask.ameventgetcid(evt);
        int did = mAmsipTask.ameventgetdid(evt);

        // Calls with cid 0 are skipped, so only calls the stack already accepted can match.
        for (AmsipCall amsipCall : mAmsipCalls) {
            if (amsipCall.cid > 0 && amsipCall.cid == cid) {
                targetCall = amsipCall;
                break;
            }
        }

        if (targetCall == null) {

            // Code 2 (new INVITE) is the only event accepted for an unknown cid. Any other
            // unmatched event returns 0 without action.
            if (c.what == 2) { /* incoming call */
                int number_call = 0;
                for (AmsipCall amsipCall : mAmsipCalls) {
                    if (amsipCall.cid > 0 && amsipCall.mState <= 2) {
                        number_call++;
                    }
                }
                boolean accept_concurent_call = false;
                // A positive result is the cid of a call this INVITE replaces. That call is
                // stopped and the new one is admitted even though the one-call limit is reached.
                int replaced_callid = mAmsipTask.amsessionfindbyreplaces(evt);
                if (replaced_callid > 0) {
                    accept_concurent_call = true;
                    for (AmsipCall amsipCall : mAmsipCalls) {
                        if (amsipCall.cid == replaced_callid) {
                            amsipCall.stop();
                        }
                    }
                }

                // When busy, the INVITE is answered 486 and the device vibrates once: no delay,
                // 300 ms on, 200 ms off, 300 ms on, 200 ms off. A repeat index of -1 means the
                // pattern is not repeated.
                if (accept_concurent_call == false && number_call >= 1) {
                    /* busy */
                    mAmsipTask.amsessionanswer(tid, did, 486, 0);
                    if (mVibrator != null) {
                        long[] pattern = {0, 300, 200, 300, 200};
                        mVibrator.vibrate(pattern, -1);
                    }
                    return 0;
                }
                Log.i(mTag, "NEW CALL: " + mAmsipTask.ameventgetrequestheader(evt, "from", 0));
                AmsipCall media = new AmsipCall();
                media.tid = tid;
                media.cid = cid;
                media.did = did;
                media.mState = 0;
                media.mIncomingCall = true;
                // The remote URI is the raw From header of the INVITE.
                media.mRemoteUri = mAmsipTask.ameventgetrequestheader(evt, "from", 0);
                AudioOutput.beready = true;

                // A 180 is sent before the call is tracked, so the caller hears ringing even if
                // the automatic answer below is skipped.
                mAmsipTask.amsessionanswer(tid, did, 180, 0); /* ringing */
                mAmsipCalls.add(media);
                // A non-negative video RTP direction means the offer contains video, so the call
                // is marked as a video call.
                int ret = mAmsipTask.ammessagegetrequestvideortpdirection(evt);
                if (ret >= 0) {
                    media.mVideoStarted = true;
                }

                /* answer automatically unless a recording is running */
                boolean call_accepted = true;
                // An active recording leaves the call ringing in state 0 for the user to answer.
                if (AppData.getRecorderDoc() != null && AppData.getRecorderDoc().isRecording())
                    call_accepted = false;
                if (call_accepted) {
                    media.answer(200, 1);
                }

                // Listeners get the new call and then its status inside one locked block, so no
                // listener added in between misses either notification.
                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onNewAmsipCallEvent(media);
                    }
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onStatusAmsipCallEvent(media);
                    }
                }

                // The screen stays on only when the replaces lookup returned a negative value; a
                // replacing call keeps the state its predecessor set.
                if (replaced_callid < 0) {
                    turnKeepScreenActiveOn();
                }

                return 0;
            }
            return 0;
        }
        if (c.what == 3) { /* reinvite */
            Log.i(mTag, "CALL: REINVITE");
            // A re-INVITE toggles video on established calls only; the flag follows the new
            // offer's video direction.
            if (targetCall.mState == 2) {
                int ret = mAmsipTask.ammessagegetrequestvideortpdirection(evt);
                if (ret >= 0)
                    targetCall.mVideoStarted = true;
                else
                    targetCall.mVideoStarted = false;
            }
        }

        if (c.what == 21) { /* stop event received */
            Log.i(mTag, "CALL: CLOSED");
            // Code 21 marks the call ended but keeps it in the list. Removal and the removal
            // notification wait for code 22.
            targetCall.cid = cid;
            targetCall.did = did;
            if (targetCall.mState < 2) {
                targetCall.isIncomingCall();
            }
            if (targetCall.mState == 2) {
                targetCall.end_date = new GregorianCalendar().getTime().getTime();
            }
            targetCall.mState = 3;

            // The cleanup order matches cancelAllCalls: another established call only stops the
            // players, and no pending calls either restores audio mode, the screen lock and the
            // stream flags.
            int number = 0;
            for (AmsipCall amsipCall : mAmsipCalls) {
                if (amsipCall.cid > 0 && amsipCall.mState == 2) {
                    number++;
                }
            }
            if (number >= 1) {
                stopPlayer();
            } else {
                number = 0;
                for (AmsipCall amsipCall : mAmsipCalls) {
                    if (amsipCall.cid > 0 && amsipCall.mState < 2) {
                        number++;
                    }
                }
                if (number == 0) {
                    /* no other call left: back to normal audio mode */
                    Log.i(mTag, "CALL: CLOSED no more call, closing all");
                    setAudioNormalMode();
                    turnKeepScreenActiveOff();
                    stopPlayer();
                    AudioOutput.beready = false;
                    AudioInput.beready = false;
                }
            }

            synchronized (mListeners) {
                for (IAmsipServiceListener listener : mListeners) {
                    listener.onStatusAmsipCallEvent(targetCall);
                }
            }

            return 0;
        }


        if (c.what == 22) { /* released event received */
            Log.i(mTag, "CALL: RELEASED");
            // Code 22 is the final event for a call. It is removed before the count below, so it
            // no longer affects the check for remaining calls.
            targetCall.cid = cid;
            targetCall.did = did;
            if (targetCall.mState == 2) {
                targetCall.end_date = new GregorianCalendar().getTime().getTime();
            }
            targetCall.mState = 3;
            mAmsipCalls.remove(targetCall);
            synchronized (mListeners) {
                for (IAmsipServiceListener listener : mListeners) {
                    listener.onRemoveAmsipCallEvent(targetCall);
                }
            }

            int number = 0;
            for (AmsipCall amsipCall : mAmsipCalls) {
                if (amsipCall.cid > 0 && amsipCall.mState == 2) {
                    number++;
                }
            }
            if (number >= 1) {
                stopPlayer();
            } else {
                number = 0;
                for (AmsipCall amsipCall : mAmsipCalls) {
                    if (amsipCall.cid > 0 && amsipCall.mState < 2) {
                        number++;
                    }
                }
                if (number == 0) {
                    /* no other call left: back to normal audio mode */
                    setAudioNormalMode();
                    turnKeepScreenActiveOff();
                    stopPlayer();
                    AudioOutput.beready = false;
                    AudioInput.beready = false;
                }
            }

            return 0;
        }

        if (c.what == 5 || c.what == 6) { /* provisional answer */
            // Codes 5 and 6 are provisional answers. Any status above 100 moves a new call from
            // state 0 to 1, so 180 Ringing gives state 1 while 100 Trying keeps 0. Nothing changes
            // once a call is established.
            targetCall.cid = cid;
            targetCall.did = did;
            String reason = mAmsipTask.ameventgetreason(evt);
            int status_code = mAmsipTask.ameventgetstatuscode(evt);
            String contact = mAmsipTask.ameventgetrequestheader(evt, "to", 0);
            if (targetCall.mState == 0 && status_code > 100) {
                targetCall.mState = 1;
            }
            Log.i(mTag, "CALL: " + contact + " " + status_code + " " + reason);
            if (targetCall.mState < 2) {
                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onStatusAmsipCallEvent(targetCall);
                    }
                }

                /* a provisional answer with a body (early media) starts the audio streams */
                String content_type = mAmsipTask.ameventgetresponseheader(evt, "content-type", 0);
                if (content_type == null) {
                    for (AmsipCall amsipCall : mAmsipCalls) {
                        if (amsipCall.cid > 0) {
                            int state = amsipCall.mState;
                        }
                    }
                } else {
                    // A Content-Type header means the answer carries an SDP body, so the local
                    // ringback stops and both audio directions are opened for early media.
                    Log.i(mTag, "Content-Type detected in provisionnal response");

                    stopPlayer();
                    AudioOutput.beready = true;
                    AudioInput.beready = true;
                }
            }
        }

        /* check if media can now be exchanged */
        if (c.what == 7) { /* connected */
            // Code 7 means the call connected. Only the first one moves the call to state 2,
            // stamps established_date on the monotonic elapsed clock (end_date uses wall-clock
            // time), stops the players and switches to in-call audio on the earpiece. Later code-7
            // events only reopen the audio streams.
            targetCall.cid = cid;
            targetCall.did = did;
            String reason = mAmsipTask.ameventgetreason(evt);
            int status_code = mAmsipTask.ameventgetstatuscode(evt);
            String contact = mAmsipTask.ameventgetrequestheader(evt, "to", 0);
            Log.i(mTag, "CALL: " + contact + " " + status_code + " " + reason);
            if (targetCall.mState < 2) {
                targetCall.established_date = SystemClock.elapsedRealtime();
                targetCall.mState = 2;
                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onStatusAmsipCallEvent(targetCall);
                    }
                }

                stopPlayer();
                setAudioInCallMode();
                setSpeakerModeOff();
            }
            AudioOutput.beready = true;
            AudioInput.beready = true;
        }
        if (c.what == 4 || c.what == 8
            || c.what == 9 || c.what == 10
            || c.what == 11) {
            // Codes 4 and 8 to 11 are failures. A missing status becomes 408 and a missing reason
            // becomes a timeout text, so a request with no response yields the description "408
            // Timeout - No Answer".
            targetCall.cid = cid;
            targetCall.did = did;
            String reason = mAmsipTask.ameventgetreason(evt);
            int status_code = mAmsipTask.ameventgetstatuscode(evt);
            String contact = mAmsipTask.ameventgetrequestheader(evt, "to", 0);
            if (status_code <= 0) {
                status_code = 408;
            }
            if (reason == null) {
                reason = "Timeout - No Answer";
            }
            if (targetCall.mState < 2) {
                targetCall.description = status_code + " " + reason;
            }
            Log.i(mTag, "CALL: " + contact + " " + status_code + " " + reason);
            // A pending call ends here on any failure except 401, 407 and 422. Those three leave
            // the call in its current state, and no cleanup or player stop happens for them.
            if (targetCall.mState < 2 && status_code != 422 && status_code != 401 && status_code != 407) {
                /* call failed before being established */
                targetCall.mState = 3;
                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onStatusAmsipCallEvent(targetCall);
                    }
                }

                stopPlayer();
            }
        }
        /* confirm that incoming info has been received */
        if (c.what == 14) {
            // Code 14 is a request inside a call, and it is answered 200 before its method is
            // checked. A BYE marks the call ended and, once nothing active remains, restores
            // normal audio. The call stays listed until the released event.
            Log.i(mTag, "REQUEST: " + mAmsipTask.ameventgetrequestheader(evt, "from", 0));
            mAmsipTask.amsessionanswerrequest(tid, did, 200);
            String method = mAmsipTask.ameventgetmethod(evt);
            if(method.equalsIgnoreCase("BYE")) {
                if(targetCall.mState == 2) {
                    targetCall.end_date = new GregorianCalendar().getTime().getTime();
                }
                targetCall.mState = 3;

                int number=0;
                for (AmsipCall amsipCall:mAmsipCalls){
                    if(amsipCall.cid>0 && amsipCall.mState == 2) {
                        number++;
                    }
                }
                if(number>=1) {
                    stopPlayer();
                } else {
                    number=0;
                    for (AmsipCall amsipCall:mAmsipCalls){
                        if(amsipCall.cid>0 && amsipCall.mState < 2) {
                            number++;
                        }
                    }
                    if(number==0) {
                        /* no other call left: back to normal audio mode */
                        setAudioNormalMode();
                        stopPlayer();
                        AudioOutput.beready = false;
                        AudioInput.beready = false;

                    }
                }
            }
        }

        /* confirm that OK 2xx to BYE was received */
        if(c.what == 16) {
            // Code 16 repeats the same cleanup check when the 2xx for an outgoing BYE arrives;
            // other methods are ignored.
            String contact = mAmsipTask.ameventgetrequestheader(evt, "to", 0);
            String method = mAmsipTask.ameventgetmethod(evt);
            if(method.equalsIgnoreCase("BYE")) {
                Log.i(mTag, "2xx Answer for BYE: " + contact);
                int number=0;
                for (AmsipCall amsipCall:mAmsipCalls){
                    if(amsipCall.cid>0 && amsipCall.mState == 2) {
                        number++;
                    }
                }
                if(number>=1) {
                    stopPlayer();
                } else {
                    number=0;
                    for (AmsipCall amsipCall:mAmsipCalls){
                        if(amsipCall.cid>0 && amsipCall.mState < 2) {
                            number++;
                        }
                    }
                    if(number==0) {
                        /* no other call left: back to normal audio mode */
                        setAudioNormalMode();
                        stopPlayer();
                        AudioOutput.beready = false;
                        AudioInput.beready = false;

                    }
                }
            }
        }
        return 0;
    }

    /**
     * Handles registration events: code 0 is success and code 1 is failure. Both forward to
     * listeners and re-arm the refresh alarm. Success waits most of the registration interval;
     * failure retries within about 50 s.
     */
    private int onAmsipRegistrationEvent(Message c) {
        String reason;
        String contact;
        int status_code;
        int rid;

        long evt = 0;
        // evt cannot be 0 here, because messageHandler returns before dispatch when it is.
        if (c.what >= 0) {
            evt = (Long)c.obj;
        }
        rid = mAmsipTask.ameventgetrid(evt);

        switch (c.what) {

            case 0: /* registration success */
                reason = mAmsipTask.ameventgetreason(evt);
                status_code = mAmsipTask.ameventgetstatuscode(evt);
                contact = mAmsipTask.ameventgetrequestheader(evt, "from", 0);
                Log.i(mTag, "REGISTRATION: " + contact + " " + status_code + " " + reason);

                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onRegistrationEvent(rid, contact, status_code, reason);
                    }
                }
                /* enable wake-up when refresh registration is required */
                amsipAlarmBroadcastReceiver.CancelAlarm(this.getApplicationContext());
                // With the 900 s interval set in StartAmsipLayer, SetAlarm gets 720 s with a 180 s
                // variation, so the refresh alarm fires between 540 s and 720 s after now. The
                // interval is cancelled first, so only one alarm is armed.
                amsipAlarmBroadcastReceiver.SetAlarm(this.getApplicationContext(), mAccount.getRegisterInterval() * 4 / 5, mAccount.getRegisterInterval() / 5);
                // A 1 s wake lock keeps the device awake while the stack finishes the response.
                AmsipWakeLock.acquireOutgoingWakeLock(1000);
                return 0;
            case 1: /* registration failure */
                reason = mAmsipTask.ameventgetreason(evt);
                status_code = mAmsipTask.ameventgetstatuscode(evt);
                // Without a reason from the stack, the text names the outbound proxy, or the
                // domain when no proxy is set: "No Answer from " followed by that host.
                if (reason == null) {
                    contact = mAccount.getOutboundProxy();
                    if (contact == null || contact.length() == 0) {
                        contact = mAccount.getDomain();
                    }
                    reason = "No Answer from " + contact;
                }
                contact = mAmsipTask.ameventgetrequestheader(evt, "from", 0);
                Log.i(mTag, "REGISTRATION: " + contact + " " + status_code + " " + reason);

                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onRegistrationEvent(rid, contact, status_code, reason);
                    }
                }
                /* enable wake-up when refresh registration is required */
                amsipAlarmBroadcastReceiver.CancelAlarm(this.getApplicationContext());
                // SetAlarm(50, 10) makes the retry alarm fire between 40 s and 50 s from now.
                amsipAlarmBroadcastReceiver.SetAlarm(this.getApplicationContext(), 50, 10);
                AmsipWakeLock.acquireOutgoingWakeLock(1000);
                return 0;
        }
        return 0;
    }

    private int onIncomingSubscriptionEvent(Message c) {
        return 0;
    }

    private int onOutgoingSubscriptionEvent(Message c) {
        return 0;
    }

    private float readCore() {
        int numCores = getNumCores();
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            for (int i = 0; i < numCores + 1; i++) {
                String s = reader.readLine();
                if (s.contains("cpu")) {
                    String[] stats = s.split(" +");
                    long work = Long.parseLong(stats[1]) + Long.parseLong(stats[2]) + Long.parseLong(stats[3]);
                    long total = Long.parseLong(stats[1]) + Long.parseLong(stats[2]) + Long.parseLong(stats[3])
                            + Long.parseLong(stats[4]) + Long.parseLong(stats[5]) + Long.parseLong(stats[6])
                            + Long.parseLong(stats[7]) + Long.parseLong(stats[8]);
                    if (workValues[i] != 0) {
                        cpuUsage[i] = ((float) (work - workValues[i]) / (total - totalValues[i])) * 100f;
                    }
                    workValues[i] = work;
                    totalValues[i] = total;
                }
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        for (int i = 0; i < numCores + 1; i++) {
            Log.i(mTag, "cpu =" + cpuUsage[i] + "%");
        }
        return 0;
    }

    /**
     * Runs on the executor after initAmsipLayer, so connectivity broadcasts, which can start the
     * layer, arrive only after the stack is initialised. onDestroy unregisters the same four
     * receivers.
     */
    private void setupBroadcastReceiver() {
        amsipAlarmBroadcastReceiver = new AmsipAlarmBroadcastReceiver();
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        amsipBroadcastReceiver = new AmsipBroadcastReceiver();
        amsipPhoneStateBroadcastReceiver = new AmsipPhoneStateBroadcastReceiver();
        /* headset plug and bluetooth state changes */
        IntentFilter f = new IntentFilter();
        // AmsipBroadcastReceiver acts only on the headset-plug action; the Bluetooth actions added
        // below reach it but are ignored.
        f.addAction(Intent.ACTION_HEADSET_PLUG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            f.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            f.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            f.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            f.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        }
        this.registerReceiver(amsipBroadcastReceiver, f);
        /* Network related (wifi,mobile,..)*/
        f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkBroadcastReceiver, f);
        /* registration refresh alarm */
        f = new IntentFilter();
        f.addAction(VBYANTISIP_ALARM_WAKEUP);
        // Since API 33 a runtime receiver must state whether it is exported. The wake-up action is
        // only sent by this app's own PendingIntent, so it is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(amsipAlarmBroadcastReceiver, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(amsipAlarmBroadcastReceiver, f);
        }
        /* GSM phone state */
        f = new IntentFilter();
        // Phone-state changes drive hold and unhold of established calls in
        // AmsipPhoneStateBroadcastReceiver.
        f.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.registerReceiver(amsipPhoneStateBroadcastReceiver, f);
    }

    private void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mSetForeground == null && mStartForeground == null) {
            try {
                mStartForeground = this.getClass().getMethod("startForeground",
                        mStartForegroundSignature);
                mStopForeground = this.getClass().getMethod("stopForeground",
                        mStopForegroundSignature);
            } catch (NoSuchMethodException e) {
                // Running on an older platform.
                mStopForeground = null;
                mStartForeground = null;
            }
            try {
                mSetForeground = this.getClass().getMethod("setForeground",
                        mSetForegroundSignature);
            } catch (NoSuchMethodException e) {
                mSetForeground = null;
                Log.e(mTag, "OS doesn't have Service.startForeground OR Service.setForeground!");
            }
        }

        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        // Fall back on the old API.
        if (mSetForeground != null) {
            mSetForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }

    /**
     * Routes call audio to a Bluetooth SCO link when the adapter is enabled and SCO is available
     * off call. The routing flag is set before startBluetoothSco, so stopRoutingAudioToBluetooth
     * can undo the routing even if the start throws. mBluetoothStartedOn is set only after the
     * start succeeded.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void startRoutingAudioToBluetooth() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        if (mBluetoothAdapter == null) {
            return;
        }
        try {
            if (mBluetoothAdapter.isEnabled()) {
                if (mAManager.isBluetoothScoAvailableOffCall() == true) {
                    Log.i(mTag, "bluetooth: startRoutingAudioToBluetooth");
                    try {
                        mAManager.setBluetoothScoOn(true);
                        mBluetoothScoOn = true;
                        mAManager.startBluetoothSco();
                        mBluetoothStartedOn = true;
                    } catch (Exception e3) {
                        Log.d(mTag, "startBluetoothSco() failed. no bluetooth device connected.");
                    }
                }
            }
        } catch (SecurityException se) {
            Log.e(mTag, "SecurityException occured // startRoutingAudioToBluetooth // bluetooth support is not granted...", se);
            mBluetoothAdapter = null;
            mBluetoothA2dp = null;
            mBluetoothHeadset = null;
            mBluetoothDeviceIsConnected = false;
        } catch (Exception e) {
            Log.e(mTag, "Exception occured // startRoutingAudioToBluetooth // bluetooth support is broken...", e);
            mBluetoothAdapter = null;
            mBluetoothAdapter = null;
            mBluetoothHeadset = null;
            mBluetoothDeviceIsConnected = false;
        }
    }

    /**
     * Leaves the foreground state with stopForeground(true) when that method was resolved, or else
     * with setForeground(false).
     */
    private void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

        mSetForegroundArgs[0] = Boolean.FALSE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }

    /**
     * Runs only on the executor via stopPlayer. It cancels vibration, then stops and releases
     * whichever ring player is still playing. Each step has its own try, so a failure in one does
     * not skip the others. Both references are cleared at the end either way.
     */
    private void stopPlayerJob() {
        try {
            if (mVibrator != null) {
                mVibrator.cancel();
            }
        } catch (Exception q) {
            Log.i(mTag, "mVibrator.cancel issue:" + q);
        }
        try {
            if (mPlayer_ringback != null) {
                if (mPlayer_ringback.isPlaying()) {
                    try {
                        mPlayer_ringback.stop();
                    } catch (Exception q) {
                        Log.i(mTag, "stopPlayerJob mPlayer_ringback.stop issue:" + q);
                    }
                    mPlayer_ringback.release();
                }
            }
        } catch (Exception e) {
            Log.i(mTag, "stopPlayerJob mPlayer_ringback.reset issue:" + e);
        }
        try {
            if (mPlayer_ringtone != null) {
                if (mPlayer_ringtone.isPlaying()) {
                    try {
                        mPlayer_ringtone.stop();
                    } catch (Exception q) {
                        Log.i(mTag, "stopPlayerJob mPlayer_ringtone.stop issue:" + q);
                    }
                    mPlayer_ringtone.release();
                    mPlayer_ringtone = null;
                }
            }
        } catch (Exception e) {
            Log.i(mTag, "stopPlayerJob mPlayer_ringtone.reset issue:" + e);
        }
        mPlayer_ringback = null;
        mPlayer_ringtone = null;
    }

    /**
     * Undoes startRoutingAudioToBluetooth only when routing was switched on. stopBluetoothSco is
     * called only if the start had succeeded, then routing is turned off and both flags are
     * cleared.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void stopRoutingAudioToBluetooth() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        if (mBluetoothScoOn) {
            Log.i(mTag, "bluetooth: setBluetoothOff");
            try {
                if (mBluetoothStartedOn) {
                    mAManager.stopBluetoothSco();
                }
                mBluetoothStartedOn = false;
                mAManager.setBluetoothScoOn(false);
                mBluetoothScoOn = false;
            } catch (SecurityException se) {
                Log.e(mTag, "SecurityException occured // stopRoutingAudioToBluetooth // bluetooth support is not granted...", se);
                mBluetoothAdapter = null;
                mBluetoothA2dp = null;
                mBluetoothHeadset = null;
                mBluetoothDeviceIsConnected = false;
            } catch (Exception e) {
                Log.e(mTag, "Exception occured // stopRoutingAudioToBluetooth // bluetooth support is broken...", e);
                mBluetoothAdapter = null;
                mBluetoothAdapter = null;
                mBluetoothHeadset = null;
                mBluetoothDeviceIsConnected = false;
            }
        }
    }

    /**
     * The Wi-Fi lock and keyguard follow the screen lock: they change only when the screen lock is
     * actually released. The keyguard is re-enabled only below Lollipop, where the lock object
     * exists.
     */
    private void turnKeepScreenActiveOff() {
        if (mScreenWakeLock == null)
            return;

        try {
            if (mScreenWakeLock.isHeld()) {
                mScreenWakeLock.release();
                if (mWifiLockCall != null) {
                    mWifiLockCall.release();
                }
                if (mKeyguardLock != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mKeyguardLock.reenableKeyguard();
                }
            }
        } catch (Exception e) {
            Log.e(mTag, "turnKeepScreenActiveOn - exception", e);
        }
    }

    /**
     * Acquires the screen, Wi-Fi and keyguard locks together, but only when the screen lock is not
     * already held, so repeated calls during a call change nothing.
     */
    private void turnKeepScreenActiveOn() {
        if (mScreenWakeLock == null)
            return;

        try {
            if (!mScreenWakeLock.isHeld()) {
                mScreenWakeLock.acquire();
                if (mWifiLockCall != null) {
                    mWifiLockCall.acquire();
                }
                if (mKeyguardLock != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mKeyguardLock.disableKeyguard();
                }
            }
        } catch (Exception e) {
            Log.e(mTag, "turnKeepScreenActiveOn - exception", e);
        }
    }

    /**
     * Default audio processing setup, chosen when key_apm_alternative is "0". In earpiece mode
     * without key_apm_in_earpiecemode everything is off. Otherwise each of echo cancelling, noise
     * suppression, gain control and high-pass filtering is enabled from its preference. The other
     * numeric arguments are passed through unchanged.
     */
    private void webrtcapm_configure(Boolean earpiece_mode) {
        if (mConfiguration.getBoolean("key_apm_in_earpiecemode", false) == false && earpiece_mode) {
            mAmsipTask.amoptionenablewebrtcapm(0, 0, 1, 3, 0, 3, 0, 1, 15, 9, 0);
            Log.i(mTag, "earpiece_mode: audio processing (aec/ns/agc/hpf) disabled");
        } else {
            int enabled_aec = 0;
            int enabled_ns = 0;
            int enabled_agc = 0;
            int enabled_hpf = 0;
            if (Boolean.valueOf(mConfiguration.getBoolean("key_echo_limiter", false)).booleanValue() == true) {
                enabled_aec = 1;
            }
            // Accounts built in this file set echo cancellation to true, so echo cancelling is on
            // whenever this branch runs.
            if (mAccount.isEchoCancellation() == true) {
                enabled_aec = 1;
            }
            if (Boolean.valueOf(mConfiguration.getBoolean("key_agc", false)).booleanValue() == true) {
                enabled_agc = 1;
            }
            if (Boolean.valueOf(mConfiguration.getBoolean("key_noisesuppression", false)).booleanValue() == true) {
                enabled_ns = 1;
            }
            if (Boolean.valueOf(mConfiguration.getBoolean("key_highpassfilter", false)).booleanValue() == true) {
                enabled_hpf = 1;
            }
            // The first argument is a master switch, set when at least one processing stage is
            // enabled.
            if (enabled_aec == 1 || enabled_agc == 1 || enabled_ns == 1 || enabled_hpf == 1) {
                mAmsipTask.amoptionenablewebrtcapm(1, enabled_aec, 1, 3, enabled_ns, 3, enabled_agc, 1, 15, 9, enabled_hpf);
                Log.i(mTag, "speaker_mode: audio processing (aec/ns/agc/hpf) enabled");
            } else {
                mAmsipTask.amoptionenablewebrtcapm(0, enabled_aec, 1, 3, enabled_ns, 3, enabled_agc, 1, 15, 9, enabled_hpf);
                Log.i(mTag, "speaker_mode: audio processing (aec/ns/agc/hpf) disabled");
            }
        }
    }

    /**
     * True for a plugged wired headset or a connected Bluetooth device. The Bluetooth flag is only
     * refreshed by checkIfBluetoothDeviceIsConnected, so it can lag until a speaker toggle.
     */
    @Override
    public boolean IsHeadesetConnected() {
        if (mHeadsetIsConnected)
            return true;
        if (mBluetoothDeviceIsConnected)
            return true;
        return false;
    }

    /**
     * Runs on the executor when a network connects. It rebuilds the account, resets and
     * reconfigures the stack, opens the network, starts registration and the event thread. It
     * returns -999 for an incomplete account, -1 when reset or network start fails, and otherwise
     * registration_id. That id is negative when registration could not start, and unchanged when
     * an exception interrupts setup.
     */
    @Override
    public int StartAmsipLayer() {
        mAmsipService = this;
        mAccount = new AmsipAccount();
        String host;
        host = ServerVO.getInstance().getHostForAmsip();
        mAccount.setDomain(host);
        try {
            String user = ConnectionUserVO.getInstance().getFormatedIdAsterisk();
            mAccount.setUserid(user);
            mAccount.setTransport("udp");
            mAccount.setPasswd("SIP_PASSWORD_PREFIX" + user);
            // A fresh account replaces the one built in onCreate, so key_interval and
            // key_outboundproxy from onCreate do not carry over; the interval here is fixed at 900
            // s.
            mAccount.setRegisterInterval(900);
            String identity = "<sip:" + user + "@" + ServerVO.getInstance().getHostForAmsip() + ">";
            mAccount.setIdentity(identity);
            mAccount.setEchoCancellation(true);
            boolean defined = mAccount.isDefined();
            if (!defined) {
                return -999;
            }

            int ret;

            // amreset clears the previous configuration, so every option below is set again from
            // scratch on each start.
            ret = mAmsipTask.amreset(AMSIP_DEBUG_LEVEL);
            if (ret != 0) {
                Log.e(mTag, "amreset failed");
                return -1;
            }

            // Clears the static codec choices so that a codec choice from an earlier start cannot
            // survive when the finder lists nothing this time.
            H264MediaCodecEncoder.mMediaCodecInfo = null;
            H264MediaCodecDecoder.mMediaCodecInfo = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                boolean hardw_enc = mConfiguration
                        .getBoolean("key_videocodec_h264_hw_encoder", false);
                boolean hardw_dec = mConfiguration
                        .getBoolean("key_videocodec_h264_hw_decoder", false);

                // The finder runs again only when hardware coding is wanted and its lists are
                // still empty. The 1 s sleep gives it time to finish, and codec_loaded, checked
                // below, decides whether its results are used.
                if (AmsipMediaCodecFinder.AvcEncoders.size() == 0 && hardw_enc ||
                        AmsipMediaCodecFinder.AvcDecoders.size() == 0 && hardw_dec) {

                    Thread t = new Thread(() -> {
                                try {
                                    AmsipMediaCodecFinder.ListAllMediaCodec("video/avc", 1,
                                            mConfiguration
                                                    .getBoolean("key_videocodec_h264_hw_encoder", false),
                                            mConfiguration
                                                    .getBoolean("key_videocodec_h264_hw_decoder", false));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    );
                    t.start();
                    try {
                        /* give the codec lookup time to complete */
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            if (AmsipMediaCodecFinder.codec_loaded == true) {
                if (AmsipMediaCodecFinder.AvcEncoders.size() > 0) {
                    mAmsipTask.registermsh264mediaencoder(Build.VERSION.SDK_INT);
                    String pref = mConfiguration
                            .getString("key_h264_hardware_encoder_name", "default");
                    if (!pref.equalsIgnoreCase("default")) {
                        Log.i(mTag, "H264MediaCodecEncoder H264 preference = " + pref);
                        for (int i = 0; i < AmsipMediaCodecFinder.AvcEncoders.size(); i++) {
                            AmsipMediaCodecInfo codec = AmsipMediaCodecFinder.AvcEncoders.get(i);
                            String format_name = "?";
                            if (codec.mColorFormat == 19)
                                format_name = "YUV";
                            else if (codec.mColorFormat == 20)
                                format_name = "YUVPP";
                            else if (codec.mColorFormat == 21)
                                format_name = "NV12";
                            else if (codec.mColorFormat == 39)
                                format_name = "YUVPPS";
                            else if (codec.mColorFormat == 2130706688)
                                format_name = "TIYUVPSP";
                            else if (codec.mColorFormat == 2130706433)
                                format_name = "TIYUVPSPI";
                            else if (codec.mColorFormat == 2141391872)
                                format_name = "QYUVSP";
                            String full_name = codec.info.getName() + "(" + format_name + ")";
                            if (full_name.equalsIgnoreCase(pref)) {
                                H264MediaCodecEncoder.mMediaCodecInfo = codec;
                                Log.i(mTag, "H264MediaCodecEncoder H264 selected = " + codec.info.getName() + " (" + codec.mColorFormat + ")");
                                break;
                            }
                        }
                    } else {
                        H264MediaCodecEncoder.mMediaCodecInfo = AmsipMediaCodecFinder.AvcEncoders.get(0);
                        Log.i(mTag, "H264MediaCodecEncoder H264 default selected = " + H264MediaCodecEncoder.mMediaCodecInfo.info.getName() + " (" + H264MediaCodecEncoder.mMediaCodecInfo.mColorFormat + ")");
                    }
                }
                if (AmsipMediaCodecFinder.AvcDecoders.size() > 0) {
                    mAmsipTask.registermsh264mediadecoder(Build.VERSION.SDK_INT);
                    String pref = mConfiguration
                            .getString("key_h264_hardware_decoder_name", "default");
                    if (!pref.equalsIgnoreCase("default")) {
                        Log.i(mTag, "H264MediaCodecDecoder H264 preference = " + pref);
                        for (int i = 0; i < AmsipMediaCodecFinder.AvcDecoders.size(); i++) {
                            AmsipMediaCodecInfo codec = AmsipMediaCodecFinder.AvcDecoders.get(i);
                            String format_name = "?";
                            if (codec.mColorFormat == 19)
                                format_name = "YUV";
                            else if (codec.mColorFormat == 20)
                                format_name = "YUVPP";
                            else if (codec.mColorFormat == 21)
                                format_name = "NV12";
                            else if (codec.mColorFormat == 39)
                                format_name = "YUVPPS";
                            else if (codec.mColorFormat == 2130706688)
                                format_name = "TIYUVPSP";
                            else if (codec.mColorFormat == 2130706433)
                                format_name = "TIYUVPSPI";
                            else if (codec.mColorFormat == 2141391872)
                                format_name = "QYUVSP";
                            String full_name = codec.info.getName() + "(" + format_name + ")";
                            if (full_name.equalsIgnoreCase(pref)) {
                                H264MediaCodecDecoder.mMediaCodecInfo = codec;
                                Log.i(mTag, "H264MediaCodecDecoder Decoder H264 selected = " + codec.info.getName() + " (" + codec.mColorFormat + ")");
                                break;
                            }
                        }
                    } else {
                        H264MediaCodecDecoder.mMediaCodecInfo = AmsipMediaCodecFinder.AvcDecoders.get(0);
                        Log.i(mTag, "H264MediaCodecDecoder H264 default selected = " + H264MediaCodecDecoder.mMediaCodecInfo.info.getName() + " (" + H264MediaCodecDecoder.mMediaCodecInfo.mColorFormat + ")");
                    }
                }

                /* 1023: preferred video codec list, 1024: deferred video codec list */
                String arg;
                if (mConfiguration
                        .getBoolean("key_videocodec_h264_hw_encoder", false) &&
                        H264MediaCodecEncoder.mMediaCodecInfo != null) {
                    arg = "MSH264MediaCodecEnc";
                    mAmsipTask.amoptionsetoptionstring(1023, arg);
                    arg = "MSX264Enc";
                    mAmsipTask.amoptionsetoptionstring(1024, arg);
                    arg = "MSOPENH264Enc";
                    mAmsipTask.amoptionsetoptionstring(1024, arg);
                } else {
                    arg = "MSH264MediaCodecEnc";
                    mAmsipTask.amoptionsetoptionstring(1024, arg);
                    arg = "MSX264Enc";
                    mAmsipTask.amoptionsetoptionstring(1023, arg);
                    arg = "MSOPENH264Enc";
                    mAmsipTask.amoptionsetoptionstring(1023, arg);
                }
                if (mConfiguration
                        .getBoolean("key_videocodec_h264_hw_decoder", false) &&
                        H264MediaCodecDecoder.mMediaCodecInfo != null) {
                    arg = "MSH264MediaCodecDec";
                    mAmsipTask.amoptionsetoptionstring(1023, arg);
                } else {
                    arg = "MSH264MediaCodecDec";
                    mAmsipTask.amoptionsetoptionstring(1024, arg);
                }

            }
            // All five audio slots are cleared first. Slots 0 to 3 are then filled with SILK 16
            // kHz, G.722, PCMA and PCMU, so no codec from an earlier configuration stays enabled.
            mAmsipTask.amcodecinfomodify(0, 0, "PCMU/8000", 0, 0, 0);    /* disabled */
            mAmsipTask.amcodecinfomodify(1, 0, "PCMU/8000", 0, 0, 0);    /* disabled */
            mAmsipTask.amcodecinfomodify(2, 0, "PCMU/8000", 0, 0, 0);    /* disabled */
            mAmsipTask.amcodecinfomodify(3, 0, "PCMU/8000", 0, 0, 0);    /* disabled */
            mAmsipTask.amcodecinfomodify(4, 0, "PCMU/8000", 0, 0, 0);    /* disabled */
            mAmsipTask.amcodecinfomodify(0, 1, "SILK/16000", 0, 0, 0);    /* enabled */
            mAmsipTask.amcodecinfomodify(1, 1, "g722/8000", 0, 0, 0);    /* enabled */
            mAmsipTask.amcodecinfomodify(2, 1, "PCMA/8000", 0, 0, 0);    /* enabled */
            mAmsipTask.amcodecinfomodify(3, 1, "PCMU/8000", 0, 0, 0);    /* enabled */
            mAmsipTask.amcodecattrmodify(0, 0);
            // Video slots 0 to 4 are cleared, then each enabled codec takes the next free slot in
            // this fixed order. With only H.264 and H.263 enabled, H.264 lands in slot 0 and H.263
            // in slot 1.
            mAmsipTask.amvideocodecinfomodify(0, 0, "VP8/90000", 0, 0, 0);    /* disabled */
            mAmsipTask.amvideocodecinfomodify(1, 0, "VP8/90000", 0, 0, 0);    /* disabled */
            mAmsipTask.amvideocodecinfomodify(2, 0, "VP8/90000", 0, 0, 0);    /* disabled */
            mAmsipTask.amvideocodecinfomodify(3, 0, "VP8/90000", 0, 0, 0);    /* disabled */
            mAmsipTask.amvideocodecinfomodify(4, 0, "VP8/90000", 0, 0, 0);    /* disabled */
            int i = 0;
            if (mConfiguration
                    .getBoolean("key_videocodec_vp8", false) == true) {
                mAmsipTask.amvideocodecinfomodify(i, 1, "VP8/90000", 0, 0, 0);
                i++;
            }
            if (mConfiguration
                    .getBoolean("key_videocodec_h264", false) == true) {
                mAmsipTask.amvideocodecinfomodify(i, 1, "H264/90000", 1, 0, 0);
                i++;
            }
            if (mConfiguration
                    .getBoolean("key_videocodec_xvp9", false) == true) {
                mAmsipTask.amvideocodecinfomodify(i, 1, "XVP9/90000", 0, 0, 0);
                i++;
            }
            if (mConfiguration
                    .getBoolean("key_videocodec_mp4v", false) == true) {
                mAmsipTask.amvideocodecinfomodify(i, 1, "MP4V-ES/90000", 0, 0, 0);
                i++;
            }
            if (mConfiguration
                    .getBoolean("key_videocodec_h2631998", false) == true) {
                mAmsipTask.amvideocodecinfomodify(i, 1, "H263-1998/90000", 0, 0, 0);
                i++;
            }
            if (mConfiguration
                    .getBoolean("key_videocodec_h263", false) == true) {
                mAmsipTask.amvideocodecinfomodify(i, 1, "H263/90000", 0, 0, 0);
                i++;
            }

            // Upload and download rates default to 128; an unparsable preference keeps 128.
            int vo = 128;
            int vi = 128;
            String min_bandwith_kbytes_s = mConfiguration.getString("key_videouploadrate", "128");
            String max_bandwith_kbytes_s = mConfiguration.getString("key_videodownloadrate", "128");
            try {
                vo = Integer.valueOf(min_bandwith_kbytes_s).intValue();
            } catch (Exception e1) {
                // vo=128; already default value
            }
            try {
                vi = Integer.valueOf(max_bandwith_kbytes_s).intValue();
            } catch (Exception e1) {
                // vi=128; already default value
            }
            ret = mAmsipTask.amvideocodecattrmodify(vo, vi);

            String amsip_user_agent_version = "";
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                amsip_user_agent_version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // User agent of the form "amdroid/<versionName> <model>/<release>". The version part
            // stays empty if the package lookup fails.
            String ua = "amdroid" + "/" + amsip_user_agent_version + " " + Build.MODEL + "/" + Build.VERSION.RELEASE;
            mAmsipTask.amoptionsetoptionstring(1200, ua);

            // An empty or unparsable preference keeps 16000 Hz. AudioCompatibility.getRate then
            // adjusts the value before the stack receives it.
            int rate = 16000;
            String sample_rate_hertz_s = mConfiguration.getString("key_samplerate", "16000");
            if (!sample_rate_hertz_s.isEmpty()) {
                try {
                    rate = Integer.valueOf(sample_rate_hertz_s).intValue();
                } catch (Exception e1) {
                    // rate=16000; already default value
                }
            }
            rate = AudioCompatibility.getRate(rate);
            ret = mAmsipTask.amoptionsetrate(rate);
            if (ret != 0) {
                Log.e(mTag, "amoptionsetrate failed");
            }

            Boolean earpiece_mode = true;
            if (Boolean.valueOf(mConfiguration.getBoolean("key_haveearpiecemode", true)).booleanValue() == false) {
                earpiece_mode = false;
            }

            // Picks the audio processing engine. setSpeakerModeOn and setSpeakerModeOff make the
            // same choice again on every routing change.
            String apm_alternative = mConfiguration.getString("key_apm_alternative", "0");
            Log.i(mTag, "key_apm_alternative = " + apm_alternative);
            if (apm_alternative.equalsIgnoreCase("0")) {
                webrtcapm_configure(earpiece_mode);
            } else {
                amsipapm_configure(earpiece_mode);
            }
            ret = mAmsipTask.amoptionsetoptioninteger(1003, 1);
            if (ret != 0) {
                Log.e(mTag, "amoptionenablerport failed");
            }
            Log.i(mTag, "HW-INFO:" + Build.MODEL);
            Log.i(mTag, "HW-INFO:" + Build.VERSION.RELEASE);
            Log.i(mTag, "HW-INFO:" + Build.DEVICE);
            Log.i(mTag, "HW-INFO:" + Build.BRAND);

            /* set options and main settings */
            ret = mAmsipTask.amoptionsetoptioninteger(1005, 1);        /* enable dns capabilities */
            if (ret != 0) {
                Log.e(mTag, "amoptionsetdnscapabilities failed");
            }
            // Input and output sound card selection are each tried twice before a failure is
            // logged.
            ret = mAmsipTask.amoptionselectinsoundcard(0);
            if (ret != 0)    /* retry */ {
                ret = mAmsipTask.amoptionselectinsoundcard(0);
            }
            if (ret != 0) {
                Log.e(mTag, "amoptionselectinsoundcard failed");
            }
            ret = mAmsipTask.amoptionselectoutsoundcard(0);
            if (ret != 0)    /* retry */ {
                ret = mAmsipTask.amoptionselectoutsoundcard(0);
            }
            if (ret != 0) {
                Log.e(mTag, "amoptionselectoutsoundcard failed");
            }
            // The allowed methods include MESSAGE and BYE, which messageHandler and
            // onAmsipCallEvent answer.
            String allows = "INVITE, ACK, BYE, OPTIONS, CANCEL, INFO, UPDATE, REFER, NOTIFY, MESSAGE";
            ret = mAmsipTask.amoptionsetoptionstring(1204, allows);        /* allowed methods */
            if (ret != 0) {
                Log.e(mTag, "amoptionsetallowedmethods failed");
            }
            String support = "100rel, replaces";
            ret = mAmsipTask.amoptionsetoptionstring(1203, support);    /* supported extensions */
            if (ret != 0) {
                Log.e(mTag, "amoptionsetsupportedextensions failed");
            }
            ret = mAmsipTask.amoptionsetoptioninteger(1201, 0);    /* session timers */
            if (ret != 0) {
                Log.e(mTag, "amoptionenablesessiontimers failed");
            }
            ret = mAmsipTask.amoptionsetoptionstring(1021, mAccount.getDomain());
            if (ret != 0) {
                Log.e(mTag, "amoptionsetipv4forgateway failed");
            }
            Boolean b = Boolean.valueOf(mConfiguration
                    .getBoolean("key_automaticmasquerading", false));
            if (b.booleanValue()) {
                ret = mAmsipTask.amoptionsetoptioninteger(1025, 1);
            } else {
                ret = mAmsipTask.amoptionsetoptioninteger(1025, 0);
            }
            if (ret != 0) {
                Log.e(mTag, "amoptionenableautomasqueradecontact failed");
            }

            String stun_server = mConfiguration
                    .getString("key_stunserver", null);
            // A STUN server is configured only when the preference holds a non-empty string.
            if (stun_server != null && stun_server.length() > 0) {
                mAmsipTask.amoptionsetoptionstring(1019, stun_server);
            }
            ret = mAmsipTask.amoptionsetoptioninteger(1002, 1);
            if (ret != 0) {
                Log.e(mTag, "amoptionenablesymmetricrtp failed");
            }

            String password = mAccount.getPasswd();
            if (password != null) {
                ret = mAmsipTask.amoptionsetpassword("", mAccount.getUserid(), password);
                if (ret != 0) {
                    Log.e(mTag, "amoptionsetpassword failed");
                }
            }
            /* supported values: "RTP/AVP", "RTP/AVPF", "RTP/SAVP", "RTP/SAVPF", ... */
            String encryption = mConfiguration
                    .getString("key_encryption", "RTP/AVP");
            // The short labels "RTP" and "SRTP" map to "RTP/AVP" and "RTP/SAVP". The "(+optional
            // SRTP)" variant turns option 1006 on and still offers the plain profile. A value
            // matching none of the branches below leaves the audio and video profiles as amreset
            // set them.
            if (encryption.equalsIgnoreCase("RTP")) {
                encryption = "RTP/AVP";
            } else if (encryption.equalsIgnoreCase("SRTP")) {
                encryption = "RTP/SAVP";
            }

            if (encryption.equalsIgnoreCase("RTP/AVP (+optional SRTP)")) {
                ret = mAmsipTask.amoptionsetoptioninteger(1006, 1);
            } else {
                ret = mAmsipTask.amoptionsetoptioninteger(1006, 0);
            }

            /* 1014: audio profile, 1015: video profile */
            if (encryption.equalsIgnoreCase("RTP/AVP (+optional SRTP)")) {
                mAmsipTask.amoptionsetoptionstring(1014, "RTP/AVP");
                mAmsipTask.amoptionsetoptionstring(1015, "RTP/AVP");
            } else if (encryption.equalsIgnoreCase("RTP/AVP")) {
                mAmsipTask.amoptionsetoptionstring(1014, "RTP/AVP");
                mAmsipTask.amoptionsetoptionstring(1015, "RTP/AVP");
            } else if (encryption.equalsIgnoreCase("RTP/AVPF")) {
                mAmsipTask.amoptionsetoptionstring(1014, "RTP/AVPF");
                mAmsipTask.amoptionsetoptionstring(1015, "RTP/AVPF");
            } else if (encryption.equalsIgnoreCase("RTP/SAVP")) {
                mAmsipTask.amoptionsetoptionstring(1014, "RTP/SAVP");
                mAmsipTask.amoptionsetoptionstring(1015, "RTP/SAVP");
            } else if (encryption.equalsIgnoreCase("RTP/SAVPF")) {
                mAmsipTask.amoptionsetoptionstring(1014, "RTP/SAVPF");
                mAmsipTask.amoptionsetoptionstring(1015, "RTP/SAVPF");
            } else if (encryption.equalsIgnoreCase("UDP/TLS/RTP/SAVP")) {
                mAmsipTask.amoptionsetoptionstring(1014, "UDP/TLS/RTP/SAVP");
                mAmsipTask.amoptionsetoptionstring(1015, "UDP/TLS/RTP/SAVP");
            } else if (encryption.equalsIgnoreCase("UDP/TLS/RTP/AVPF")) {
                mAmsipTask.amoptionsetoptionstring(1014, "UDP/TLS/RTP/AVPF");
                mAmsipTask.amoptionsetoptionstring(1015, "UDP/TLS/RTP/AVPF");
            } else if (encryption.equalsIgnoreCase("UDP/TLS/RTP/SAVPF")) {
                mAmsipTask.amoptionsetoptionstring(1014, "UDP/TLS/RTP/SAVPF");
                mAmsipTask.amoptionsetoptionstring(1015, "UDP/TLS/RTP/SAVPF");
            }
            // The RTP port and the local SIP port keep 40100 and 0 when their preferences do not
            // parse.
            int rtp_port = 40100;
            String rtp_port_s = mConfiguration.getString("key_rtp_port_range", "40100");
            try {
                rtp_port = Integer.valueOf(rtp_port_s).intValue();
            } catch (Exception e1) { /* keep default value */ }
            ret = mAmsipTask.amoptionsetoptioninteger(1001, rtp_port);        /* initial audio port */
            if (ret != 0) {
                Log.e(mTag, "amoptionsetinitialaudioport failed");
            }
            int sip_port = 0;    /* random */
            String sip_port_s = mConfiguration
                    .getString("key_local_sip_port", "0");
            try {
                sip_port = Integer.valueOf(sip_port_s).intValue();
            } catch (Exception e1) { /* keep default value */ }

            ret = mAmsipTask.amoptionsetjittermode(-40);
            if (ret != 0) {
                Log.e(mTag, "amoptionsetjittermode failed");
            }
            ret = mAmsipTask.amoptionvideosetjittermode(-20);
            if (ret != 0) {
                Log.e(mTag, "amoptionvideosetjittermode failed");
            }
            // On a parse failure each DSCP value falls back to 0, the variable's initial value,
            // not to the preference default. An audio setting of "abc" sends 0, not 56.
            int dscp_sip = 0;
            String dscp_sip_s = mConfiguration
                    .getString("key_dscp_sip", "0");
            try {
                dscp_sip = Integer.valueOf(dscp_sip_s).intValue();
            } catch (Exception e1) { /* keep default value */ }
            ret = mAmsipTask.amoptionsetoptioninteger(1008, dscp_sip);
            if (ret != 0) {
                Log.e(mTag, "amoptionsetdscpvalue failed");
            }
            int dscp_audio = 0;
            String dscp_audio_s = mConfiguration
                    .getString("key_dscp_audio", "56");
            try {
                dscp_audio = Integer.valueOf(dscp_audio_s).intValue();
            } catch (Exception e1) { /* keep default value */ }
            ret = mAmsipTask.amoptionsetoptioninteger(1009, dscp_audio);
            if (ret != 0) {
                Log.e(mTag, "amoptionsetaudiodscp failed");
            }
            int dscp_video = 0;
            String dscp_video_s = mConfiguration
                    .getString("key_dscp_video", "40");
            try {
                dscp_video = Integer.valueOf(dscp_video_s).intValue();
            } catch (Exception e1) { /* keep default value */ }
            ret = mAmsipTask.amoptionsetoptioninteger(1010, dscp_video);
            if (ret != 0) {
                Log.e(mTag, "amoptionsetvideodscp failed");
            }
            // This method sets the transport to "udp", so neither TLS branch runs for accounts
            // built here. roots.pem would come from downloadRootsPemTask.
            String transport = mAccount.getTransport();
            if (transport.equalsIgnoreCase("TLS (Accept all certificates)")) {
                transport = "TLS";
            }
            if (transport.equalsIgnoreCase("TLS (Verify certificates)")) {
                transport = "TLS";
                File rootsPem = new File(getFilesDir(), "roots.pem");
                String path = rootsPem.getAbsolutePath();
                mAmsipTask.amoptionsettlscertificate(null, null, null, path);
            }

            // A random instance id is created on the first start and stored, so later starts reuse
            // it.
            String sip_instance = mConfiguration
                    .getString("key_sip_instance", "0");
            if (sip_instance == null || sip_instance.equalsIgnoreCase("0")) {
                sip_instance = UUID.randomUUID().toString();
                SharedPreferences.Editor preferenceEditor = mConfiguration.edit();
                preferenceEditor.putString("key_sip_instance", sip_instance);
                preferenceEditor.apply();
            }
            mAmsipTask.amoptionsetoptionstring(1208, sip_instance);	/* for outbound */

            ret = mAmsipTask.amnetworkstart(transport, sip_port);
            if (ret < 0) {
                // retry with random port
                ret = mAmsipTask.amnetworkstart(transport, 0);
            }
            if (ret < 0) {
                Log.e(mTag, "amnetworkstart failed");
                return -1;
            }
            // Registration starts before the event thread, so the first registration event is
            // queued until start(messageHandler) delivers it.
            registration_id = mAmsipTask.amregisterstart(mAccount.getIdentity(), "sip:" + mAccount.getDomain(), mAccount.getOutboundProxy(), mAccount.getRegisterInterval());

            mAmsipTask.start(messageHandler);
            // A 32 s wake lock covers the first registration exchange.
            if (registration_id > 0) {
                AmsipWakeLock.acquireOutgoingWakeLock(32000);
            }
            /* enable wake-up when refresh registration is required */
            amsipAlarmBroadcastReceiver.SetAlarm(this.getApplicationContext(), mAccount.getRegisterInterval() * 4 / 5, mAccount.getRegisterInterval() / 5);
            if (registration_id < 0) {
                Log.e(mTag, "amregisterstart failed error=" + registration_id);
            }
            // The init report runs once: its preference is switched off after a full setup.
            if (enable_init_report == true) {
                SharedPreferences.Editor preferenceEditor = mConfiguration.edit();
                preferenceEditor.putBoolean("key_enable_init_report", false);
                preferenceEditor.apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return registration_id;
    }

    /**
     * Stops the calls, unregisters and stops the stack thread, reports every tracked call as
     * removed, clears the list, and restores audio and screen state. It then cancels the refresh
     * alarm and resets the stack, so StartAmsipLayer can run again. It returns -1 without a task
     * or when the reset fails.
     */
    @Override
    public int StopAmsipLayer() {

        if (mAmsipTask == null)
            return -1;

        // Calls are stopped through the stack only while its thread runs, and only those with both
        // a call and a dialog id.
        if (mAmsipTask.thread_started == true) {
            /*call(s) must be cancelled/stopped/closed */
            for (AmsipCall amsipCall : mAmsipCalls) {
                if (amsipCall.cid > 0 && amsipCall.did > 0) {
                    amsipCall.stop();
                }
            }
        }

        /* registration(s) must be unregistered/stopped/closed */
        if (registration_id > 0) {
            mAmsipTask.amregisterstop(registration_id);
        }
        mAmsipTask.stop();
        registration_id = 0;

        // Every remaining call, whatever its state, is marked ended with dialog id 0 and reported
        // as removed, because no released event will arrive after stop().
        for (AmsipCall amsipCall : mAmsipCalls) {
            amsipCall.did = 0;
            amsipCall.mState = 3;
            synchronized (mListeners) {
                for (IAmsipServiceListener listener : mListeners) {
                    listener.onRemoveAmsipCallEvent(amsipCall);
                }
            }
        }
        mAmsipCalls.clear();

        stopPlayerJob();
        setAudioNormalMode();
        turnKeepScreenActiveOff();
        AudioOutput.beready = false;
        AudioInput.beready = false;

        amsipAlarmBroadcastReceiver.CancelAlarm(this.getApplicationContext());


        int ret = mAmsipTask.amreset(AMSIP_DEBUG_LEVEL);
        if (ret != 0) {
            Log.e(mTag, "amreset failed");
            return -1;
        }
        return 0;
    }

    /**
     * Existing calls are replayed to a new listener while the lock is held, so it catches up
     * before any later notification can reach it.
     */
    @Override
    public void addListener(IAmsipServiceListener listener) {
        synchronized (mListeners) {
            Log.i(mTag, "mListeners -> addListener");
            mListeners.add(listener);
            for (AmsipCall amsipCall : mAmsipCalls) {
                listener.onNewAmsipCallEvent(amsipCall);
            }
            Log.i(mTag, "mListeners <- addListener");
        }
    }

    /**
     * Public entry point: it ends all calls, then restarts a pending recording. Any exception is
     * printed and swallowed.
     */
    public void cancelAllCall() {
        try {
            this.cancelAllCalls();
            this.launchAudioRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AmsipTask getAmsipTask() {
        return mAmsipTask;
    }

    /**
     * Returns the live copy-on-write list, so callers iterate over a snapshot but any change they
     * make affects the service.
     */
    public List<AmsipCall> getmAmsipCalls() {
        return this.mAmsipCalls;
    }

    /**
     * The dial runs on the executor, behind any start or stop job already queued.
     */
    @Override
    public void initiateOutgoingCall(final String destination) {
        mExecutorService.execute(
                () -> {
                    Log.i(mTag, "job(start) initiateOutgoingCallJob");
                    this.initiateOutgoingCallJob(destination, 0);
                    Log.i(mTag, "job(end) initiateOutgoingCallJob");
                }
        );
    }

    @Override
    public void initiateOutgoingVideoCall(final String destination) {
        mExecutorService.execute(
                () -> {
                    Log.i(mTag, "job(start) initiateOutgoingCallJob");
                    this.initiateOutgoingCallJob(destination, 1);
                    Log.i(mTag, "job(end) initiateOutgoingCallJob");
                }
        );
    }

    /**
     * Copies the bundled certificate resource to roots.pem in the files directory on every
     * creation, overwriting the old copy. Both streams are closed in finally blocks even when the
     * copy fails.
     */
    private void downloadRootsPemTask() {
        Log.i(mTag, "job(start) download roots.pem");
        InputStream in = getResources().openRawResource(R.raw.roots);
        try {
            OutputStream out = new FileOutputStream(new File(getFilesDir(), "roots.pem"));
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i(mTag, "job(end) download roots.pem");
    }

    private void initAmsipLayerTask() {
        Log.i(mTag, "job(start) initAmsipLayer");
        initAmsipLayer();
        Log.i(mTag, "job(end) initAmsipLayer");
    }

    private void setupBroadcastReceiverTask() {
        Log.i(mTag, "job(start) setupBroadcastReceiver");
        setupBroadcastReceiver();
        Log.i(mTag, "job(end) setupBroadcastReceiver");
    }

    private void stopLayerLastTask() {
        Log.i(mTag, "job(start_last) StopAmsipLayer");
        StopAmsipLayer();
        Log.i(mTag, "job(end_last) StopAmsipLayer");
    }

    private void stopPlayerJobTask() {
        Log.i(mTag, "job(start) stopPlayerJob");
        stopPlayerJob();
        Log.i(mTag, "job(end) stopPlayerJob");
    }

    /**
     * A transient loss removes the music-stream solo, returns to normal mode and mutes both audio
     * directions. A regain restores them. A permanent loss is only logged and leaves the audio
     * flags unchanged.
     */
    void handleAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            Log.i(mTag, "OnAudioFocusChangeListener: AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
            if (mSoloEnabled) {
                mAManager.setStreamSolo(AudioManager.STREAM_MUSIC, false);
                mAManager.setMode(AudioManager.MODE_NORMAL);
            }
            mSoloEnabled = false;
            AudioInput.beready = false;
            AudioOutput.beready = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            Log.i(mTag, "OnAudioFocusChangeListener: AudioManager.AUDIOFOCUS_GAIN");
            if (!mSoloEnabled) {
                mAManager.setMode(AudioCompatibility.mAudiomanager_mode_internal);
                mAManager.setStreamSolo(AudioManager.STREAM_MUSIC, true);
            }
            mSoloEnabled = true;
            AudioInput.beready = true;
            AudioOutput.beready = true;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            Log.i(mTag, "OnAudioFocusChangeListener: AudioManager.AUDIOFOCUS_LOSS");
        }
    }

    /**
     * Returns the binder built in onCreate, which exists even when onCreate returned early on a
     * stack failure.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Loads preferences and resets the report flags, then starts the codec finder thread. It sets
     * up wake, Wi-Fi and keyguard locks, the vibrator, the call list and an initial account. After
     * creating the stack task it queues, in order, the Looper setup, the certificate copy, stack
     * initialisation and receiver registration.
     */
    @Override
    public void onCreate() {
        Log.i(mTag, "lifecycle // onCreate");

        mConfiguration = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        try {    /* report init */
            enable_init_report = mConfiguration
                    .getBoolean("key_enable_init_report", false);
            SharedPreferences.Editor preferenceEditor = mConfiguration.edit();
            preferenceEditor.putBoolean("key_enable_proximity_report", false);
            preferenceEditor.putBoolean("key_enable_call_report", false);
            preferenceEditor.apply();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        AccessibilityManager am = (AccessibilityManager) this.getApplication().getApplicationContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With accessibility active or on API 18 and below, the fast audio input and output setups
        // are switched off in preferences.
        if (am.isEnabled() == true
                || Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            SharedPreferences.Editor preferenceEditor = mConfiguration.edit();
            preferenceEditor.putBoolean("key_audio_fastoutputsetup", false);
            preferenceEditor.putBoolean("key_audio_fastinputsetup", false);
            preferenceEditor.apply();
        }
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The H.264 codec lookup runs on its own thread so that creation does not wait for it;
        // StartAmsipLayer checks later whether it finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Thread t = new Thread(() -> {
                        try {
                            boolean hardw_enc = mConfiguration
                                    .getBoolean("key_videocodec_h264_hw_encoder", false);
                            boolean hardw_dec = mConfiguration
                                    .getBoolean("key_videocodec_h264_hw_decoder", false);
                            Log.i(mTag, "key_videocodec_h264_hw_encoder" + hardw_enc);
                            Log.i(mTag, "key_videocodec_h264_hw_decoder" + hardw_dec);
                            AmsipMediaCodecFinder.ListAllMediaCodec("video/avc", 1, hardw_enc, hardw_dec);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
            t.start();
        }

        // These static audio and wake-lock settings must be in place before AudioInput reads its
        // audio source and before any call starts.
        AmsipWakeLock.configureAmsipWakeLock(this.getApplicationContext());
        AudioCompatibility.configureAudioManagerMode(this.getApplicationContext());
        AudioCompatibility.configureAudioManagerStreamType();
        AudioCompatibility.configureAudioRecordAudioSource();
        AudioInput.mAudiomanager_audio_source = AudioCompatibility.mAudiomanager_audio_source_internal;

        // Dims the screen on, wakes the device when acquired, and keeps the screen on briefly
        // after release.
        mScreenWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, VBYANTISIP_WAKELOCK);
        if (mScreenWakeLock != null) {
            mScreenWakeLock.setReferenceCounted(false);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {	/* deprecated */
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            mKeyguardLock = keyguardManager.newKeyguardLock(VBYANTISIP_KEYGUARDLOCK);
        }
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        int wifi_mode;
        // High-performance Wi-Fi mode exists from Honeycomb MR1; older releases use the full mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            wifi_mode = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
        } else {
            //noinspection deprecation
            wifi_mode = WifiManager.WIFI_MODE_FULL;
        }
        mWifiLockCall = wifiMgr.createWifiLock(wifi_mode, VBYANTISIP_WIFILOCK);
        if (mWifiLockCall != null) {
            mWifiLockCall.setReferenceCounted(false);
        }
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // hasVibrator is called by reflection. A false result, a missing permission or any other
        // failure sets mVibrator to null, and every vibrate call checks for null.
        try {
            Method hasVibrator = mVibrator.getClass().getMethod("hasVibrator");
            Object ret = hasVibrator.invoke(mVibrator);
            if (ret.equals(false))
                mVibrator = null;
        } catch (SecurityException se) {
            Log.e(mTag, "SecurityException occured // vibrator support is not granted...", se);
            mVibrator = null;
        } catch (Exception q) {
            q.printStackTrace();
            mVibrator = null;
        }
        mAManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        if (mAmsipCalls == null) {
            mAmsipCalls = new CopyOnWriteArrayList<AmsipCall>();
        }

        mAccount = new AmsipAccount();
        String host = null;
        while (ServerVO.getInstance() == null) {
            /* wait until the server information is available */
        }
        host = ServerVO.getInstance().getHostForAmsip();
        mAccount.setDomain(host);
        String user = ConnectionUserVO.getInstance().getFormatedIdAsterisk();
        mAccount.setUserid(user);
        mAccount.setTransport("udp");
        mAccount.setPasswd("SIP_PASSWORD_PREFIX" + user);
        String identity = "<sip:" + user + "@" + ServerVO.getInstance().getHostForAmsip() + ">";
        mAccount.setIdentity(identity);
        String outboundProxy = null;
        // The outbound proxy and register interval from preferences shape this account only until
        // StartAmsipLayer builds a new one. An unparsable interval falls back to 600 s, and a
        // missing one keeps the account's own default.
        outboundProxy = mConfiguration
                .getString("key_outboundproxy", null);
        mAccount.setOutboundProxy(outboundProxy);
        String interval = null;
        interval = mConfiguration
                .getString("key_interval", null);
        if (interval != null) {
            try {
                mAccount.setRegisterInterval(Integer.valueOf(interval).intValue());
            } catch (Exception e) {
                mAccount.setRegisterInterval(600);  /* on error */
            }
        }
        mAccount.setEchoCancellation(true);
        boolean defined = mAccount.isDefined();

        mBinder = new AmsipServiceBinder(this);

        /* create AMSIP task */
        mAmsipTask = AmsipTask.getAmsipTask();
        // When the stack failed to load, creation stops before the executor exists. onDestroy
        // checks the same flag before it touches the executor.
        if (AmsipTask.global_failure != 0) {
            return;
        }

        mAmsipService = this;
        // Because there is a single worker, the jobs below and later start, stop and refresh jobs
        // never overlap.
        mExecutorService = Executors.newSingleThreadExecutor();

        mExecutorService.execute(
                () -> {
                    Log.i(mTag, "job(start) init mExecutorService");
                    // Gives the long-lived worker thread a Looper, so code running there can
                    // construct a Handler.
                    Looper.prepare();
                    Log.i(mTag, "job(end) init mExecutorService");
                }
        );
        mExecutorService.execute(
                () -> {
                    downloadRootsPemTask();
                }
        );

        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor preferenceEditor = mConfiguration.edit();
        // Auto-answer is forced on in preferences at every creation.
        preferenceEditor.putBoolean("key_auto_answer", true);
        preferenceEditor.apply();

        mExecutorService.execute(
                () -> {
                    initAmsipLayerTask();
                }
        );
        mExecutorService.execute(
                () -> {
                    setupBroadcastReceiverTask();
                }
        );
    }

    /**
     * Tear-down order matters. Receivers are unregistered first so no new jobs arrive. The final
     * stop and the player shutdown are queued before shutdown(), which rejects later submissions.
     * Up to 40 s are given for the queue to drain, and all thread stacks are logged if it does
     * not. The stack is quit and state is cleared only after that.
     */
    @Override
    public void onDestroy() {
        Log.i(mTag, "lifecycle // onDestroy");

        if (AmsipTask.global_failure != 0)
            return;

        try {
            this.unregisterReceiver(amsipBroadcastReceiver);
            this.unregisterReceiver(networkBroadcastReceiver);
            this.unregisterReceiver(amsipPhoneStateBroadcastReceiver);
            this.unregisterReceiver(amsipAlarmBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mExecutorService.execute(
                () -> {
                    stopLayerLastTask();
                }
        );

        stopPlayer();
        mExecutorService.shutdown();
        try {
            if (!mExecutorService.awaitTermination(40, TimeUnit.SECONDS)) {
                Thread.dumpStack();
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    Log.i(mTag, "vbyantisip dl2: " + t.getName());
                    for (StackTraceElement ste : t.getStackTrace()) {
                        Log.i(mTag, "vbyantisip dl2 ste: " + ste);
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mExecutorService = null;
        messageHandler = null;
        // amquit runs after the executor finished, so no queued job can still use the stack.
        mAmsipTask.amquit();

        stopForegroundCompat(VOIPBYANTISIP_ID);
        mAmsipService = null;
        mConfiguration = null;
        mAmsipTask = null;
        mAccount = null;
        mAmsipCalls.clear();
        mAmsipCalls = null;
        setAudioNormalMode();
        turnKeepScreenActiveOff();
        AudioOutput.beready = false;
        AudioInput.beready = false;
        mAManager = null;
        mPlayer_ringback = null;
        mPlayer_ringtone = null;
        mVibrator = null;
        synchronized (mListeners) {
            mListeners.clear();
        }
        mBinder = null;
    }

    /**
     * Asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void removeListener(IAmsipServiceListener listener) {
        synchronized (mListeners) {
            Log.i(mTag, "mListeners -> removeListener");
            mListeners.remove(listener);
            Log.i(mTag, "mListeners <- removeListener");
        }
    }

    /**
     * Re-registers the network receiver with previous_network cleared, so the next connectivity
     * broadcast counts as a new network and restarts the layer.
     */
    @Override
    public void restartNetworkDetection() {
        this.unregisterReceiver(networkBroadcastReceiver);
        networkBroadcastReceiver.previous_network = null;
        /* Network related (wifi,mobile,..)*/
        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkBroadcastReceiver, f);
    }

    /**
     * Switches to call audio once per call: it requests focus, applies the workaround mode when
     * one is configured, sets the in-call mode, and solos the music stream unless accessibility is
     * on. The restart flags make AudioInput and AudioOutput reopen with the new settings.
     */
    @Override
    public void setAudioInCallMode() {
        if (mInCallAudioMode) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (afChangeListener == null) {
                afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                    public void onAudioFocusChange(int focusChange) {
                        handleAudioFocusChange(focusChange);
                    }
                };
            }

            try {
                int recordingHint = AudioManager.AUDIOFOCUS_GAIN;
                // From KitKat the focus request is transient-exclusive rather than a plain gain.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    recordingHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
                }
                if (mAManager.requestAudioFocus(afChangeListener,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        recordingHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Log.i(mTag, "AudioMode: requestAudioFocus granted");
                }
            } catch (Exception e) {
                Log.i(mTag, "AudioMode: requestAudioFocus failure");
            }
        }

        if (AudioCompatibility.mAudiomanager_wa_galaxyS >= 0) {
            mAManager.setMode(AudioCompatibility.mAudiomanager_wa_galaxyS);
        }

        if (mSoloEnabled == false) {
            mAManager.setMode(AudioCompatibility.mAudiomanager_mode_internal);
            AccessibilityManager am = (AccessibilityManager) this.getApplication().getApplicationContext()
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am.isEnabled() == false) {
                mAManager.setStreamSolo(AudioManager.STREAM_MUSIC, true);
            }
        }
        mSoloEnabled = true;
        AudioInput.restart = true;
        AudioOutput.restart = true;
        mInCallAudioMode = true;
    }

    /**
     * Reverses setAudioInCallMode, and only after it ran. The solo and the mode are undone only if
     * the solo was set. Focus is abandoned with the same listener used to request it.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setAudioNormalMode() {

        if (mInCallAudioMode == false) {
            return;
        }

        Log.i(mTag, "AudioMode: MODE_NORMAL (using: " + AudioCompatibility.mAudiomanager_mode_internal + ")");

        if (mSoloEnabled == true) {
            AccessibilityManager am = (AccessibilityManager) this.getApplication().getApplicationContext()
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am.isEnabled() == false) {
                mAManager.setStreamSolo(AudioManager.STREAM_MUSIC, false);
            }
            mAManager.setMode(AudioManager.MODE_NORMAL);
            mSoloEnabled = false;
        }

        mInCallAudioMode = false;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                mAManager.abandonAudioFocus(afChangeListener);
            } catch (Exception e) {
                Log.i(mTag, "AudioMode: requestAudioFocus failure");
            }
        }

    }

    /**
     * Routes to the earpiece or a Bluetooth device with the speaker-off gains. Each gain defaults
     * to 1.0 and keeps that value if its own string does not parse. Without an earpiece and
     * without Bluetooth, only the gains change.
     */
    @Override
    public void setSpeakerModeOff() {
        Log.i(mTag, "AudioMode: setSpeakerModeOff");

        Float amsip_t_output_gain = Float.valueOf(1.0f);
        Float amsip_t_input_gain = Float.valueOf(1.0f);
        try {
            amsip_t_output_gain = Float.valueOf(mConfiguration.getString("key_outputgain_speakeroff", "1.0"));
            amsip_t_input_gain = Float.valueOf(mConfiguration.getString("key_inputgain_speakeroff", "1.0"));
        } catch (Exception e2) {
            Log.i(mTag, "setSpeakerModeOff: Exception for gain settings");
        }
        mAmsipTask.amoptionsetvolumegain(amsip_t_input_gain, amsip_t_output_gain);
        if (amsip_t_output_gain.floatValue() != 1.0 || amsip_t_input_gain.floatValue() != 1.0) {
            Log.i(mTag, "setSpeakerModeOff: amoptionsetvolumegain enabled (input=" + amsip_t_input_gain + "output=" + amsip_t_output_gain + ")");
        }

        checkIfBluetoothDeviceIsConnected();

        if (Boolean.valueOf(mConfiguration.getBoolean("key_haveearpiecemode", true)).booleanValue() == false) {
            if (mBluetoothDeviceIsConnected == false)
                return;
        }
        // The mode is set only when the compatibility layer uses different modes for speaker and
        // earpiece.
        if (AudioCompatibility.mAudiomanager_mode_internal != AudioCompatibility.mAudiomanager_mode_speakermode) {
            mAManager.setMode(AudioCompatibility.mAudiomanager_mode_internal);
        }
        mAManager.setSpeakerphoneOn(false);
        /*earpiece mode */
        String apm_alternative = mConfiguration.getString("key_apm_alternative", "0");
        if (apm_alternative.equalsIgnoreCase("0"))
            webrtcapm_configure(true);
        else
            amsipapm_configure(true);
        // The routing flag is cleared before routing is retried, so it is true afterwards only if
        // SCO actually started.
        mBluetoothScoOn = false;
        if (mBluetoothDeviceIsConnected) {
            startRoutingAudioToBluetooth();
        }
        if (AudioCompatibility.mAudiomanager_audio_source_internal != AudioInput.mAudiomanager_audio_source) {
            Log.i(mTag, "setSpeakerModeOff:" + AudioCompatibility.mAudiomanager_audio_source_internal);
            AudioInput.mAudiomanager_audio_source = AudioCompatibility.mAudiomanager_audio_source_internal;
        }
    }

    /**
     * Mirror of setSpeakerModeOff: it applies the speaker-on gains, drops any Bluetooth routing,
     * turns the speakerphone on, configures audio processing for speaker use and switches the
     * recording source.
     */
    @Override
    public void setSpeakerModeOn() {
        Log.i(mTag, "AudioMode: setSpeakerModeOn");

        Float amsip_t_output_gain = Float.valueOf(1.0f);
        Float amsip_t_input_gain = Float.valueOf(1.0f);
        try {
            amsip_t_output_gain = Float.valueOf(mConfiguration.getString("key_outputgain_speakeron", "1.0"));
            amsip_t_input_gain = Float.valueOf(mConfiguration.getString("key_inputgain_speakeron", "1.0"));
        } catch (Exception e2) {
            Log.i(mTag, "setSpeakerModeOn: Exception for gain settings");
        }
        mAmsipTask.amoptionsetvolumegain(amsip_t_input_gain, amsip_t_output_gain);
        if (amsip_t_output_gain.floatValue() != 1.0 || amsip_t_input_gain.floatValue() != 1.0) {
            Log.i(mTag, "setSpeakerModeOn: amoptionsetvolumegain enabled (input=" + amsip_t_input_gain + "output=" + amsip_t_output_gain + ")");
        }

        checkIfBluetoothDeviceIsConnected();

        if (Boolean.valueOf(mConfiguration.getBoolean("key_haveearpiecemode", true)).booleanValue() == false) {
            if (mBluetoothDeviceIsConnected == false)
                return;
        }
        if (mBluetoothDeviceIsConnected) {
            stopRoutingAudioToBluetooth();
        }
        if (AudioCompatibility.mAudiomanager_mode_internal != AudioCompatibility.mAudiomanager_mode_speakermode) {
            mAManager.setMode(AudioCompatibility.mAudiomanager_mode_speakermode);
        }
        mAManager.setSpeakerphoneOn(true);
        /*speaker mode */
        String apm_alternative = mConfiguration.getString("key_apm_alternative", "0");
        if (apm_alternative.equalsIgnoreCase("0"))
            webrtcapm_configure(false);
        else
            amsipapm_configure(false);
        if (AudioCompatibility.mAudiomanager_audio_source_speakermode != AudioInput.mAudiomanager_audio_source) {
            AudioInput.mAudiomanager_audio_source = AudioCompatibility.mAudiomanager_audio_source_speakermode;
        }
    }

    /**
     * Queues the player shutdown, so it runs after any job already waiting on the executor.
     */
    @Override
    public void stopPlayer() {
        mExecutorService.execute(
                () -> {
                    stopPlayerJobTask();
                }
        );
    }

    /**
     * Toggles SCO routing only when a Bluetooth device is found connected; otherwise nothing
     * changes.
     */
    @Override
    public void toggleBluetoothSupport() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        checkIfBluetoothDeviceIsConnected();
        if (mBluetoothDeviceIsConnected == false)
            return;

        if (mBluetoothScoOn) {
            stopRoutingAudioToBluetooth();
        } else {
            startRoutingAudioToBluetooth();
        }
    }

    /**
     * Restarts the stack on network changes. previous_network keeps the last seen network so that
     * repeated broadcasts for it are ignored.
     */
    class NetworkBroadcastReceiver extends BroadcastReceiver {
        public NetworkInfo previous_network = null;

        private NetworkBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo active_info = cm.getActiveNetworkInfo();
                    NetworkInfo na = null;
                    NetworkInfo nb = null;
                    NetworkInfo nd = null;
                    na = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                    nb = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    nd = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                    if (active_info != null)
                        Log.i(mTag, "NetworkInfo active:" + active_info.toString());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        if (na != null)
                            Log.i(mTag, "NetworkInfo WIMAX:" + na.toString());
                    }
                    if (nb != null)
                        Log.i(mTag, "NetworkInfo WIFI:" + nb.toString());
                    if (nd != null)
                        Log.i(mTag, "NetworkInfo MOBILE:" + nd.toString());

                    // With no active network and none seen before, nothing is queued.
                    if (active_info == null && previous_network == null) {
                        Log.i(mTag, "no active network yet");
                        return;
                    }
                    // Losing the active network clears the remembered one and stops the layer.
                    if (previous_network != null) {
                        if (active_info == null) {
                            previous_network = null;
                            Log.i(mTag, "network is not active any more");
                            mExecutorService.execute(
                                    () -> {
                                        stopLayerOnNetworkLostTask();
                                    }
                            );
                            return;
                        }
                        // Duplicates are detected by comparing the two NetworkInfo strings, so any
                        // change in the reported details counts as a new network.
                        if (active_info.toString().compareTo(previous_network.toString()) == 0) {
                            Log.i(mTag, "detected duplicate broadcast");
                            return;
                        }
                    }

                    // A connected network is remembered, then a stop and a start are queued in
                    // that order. Moving from mobile to Wi-Fi therefore re-registers on the new
                    // interface.
                    if (active_info.getState() == NetworkInfo.State.CONNECTED) {
                        previous_network = active_info;
                        /* restart the layer on the new network */
                        mExecutorService.execute(
                                () -> {
                                    stopLayerOnNetworkResetTask();
                                }
                        );
                        // Records whether the current network is Wi-Fi in the wifi_mode
                        // preference.
                        SharedPreferences.Editor preferenceEditor = mConfiguration.edit();
                        if (active_info.getType() == ConnectivityManager.TYPE_WIFI) {
                            preferenceEditor.putBoolean("wifi_mode", true);
                        } else {
                            preferenceEditor.putBoolean("wifi_mode", false);
                        }
                        preferenceEditor.apply();

                        // The start is queued only when a host and a user id are known; the stop
                        // above is queued either way.
                        if (!(TextUtils.isEmpty(ServerVO.getInstance().getHostForAmsip()))
                                && !(TextUtils.isEmpty(ConnectionUserVO.getInstance().getFormatedIdAsterisk()))) {
                            mExecutorService.execute(
                                    () -> {
                                        startLayerTask();
                                    }
                            );
                        }
                    } else {
                        // An active network that is not connected is remembered and the layer is
                        // stopped.
                        previous_network = active_info;
                        mExecutorService.execute(
                                () -> {
                                    stopLayerOnDisconnectTask();
                                }
                        );
                    }
                }
            }
        }

        /**
         * The three stop tasks do the same work; their names only record which network case queued
         * them.
         */
        void stopLayerOnNetworkLostTask() {
            Log.i(mTag, "job(start) StopAmsipLayer");
            StopAmsipLayer();
            Log.i(mTag, "job(end) StopAmsipLayer");
        }

        void stopLayerOnNetworkResetTask() {
            Log.i(mTag, "job(start) StopAmsipLayer");
            StopAmsipLayer();
            Log.i(mTag, "job(end) StopAmsipLayer");
        }

        void startLayerTask() {
            Log.i(mTag, "job(start) StartAmsipLayer");
            StartAmsipLayer();
            Log.i(mTag, "job(end) StartAmsipLayer");
        }

        void stopLayerOnDisconnectTask() {
            Log.i(mTag, "job(start) StopAmsipLayer");
            StopAmsipLayer();
            Log.i(mTag, "job(end) StopAmsipLayer");
        }


    }

    /**
     * Schedules and handles the registration refresh wake-up. The alarm always re-arms a short
     * fallback, and a successful registration event then replaces it with a longer window.
     */
    public class AmsipAlarmBroadcastReceiver extends BroadcastReceiver {

        /**
         * Arms a wake-up alarm for the internal action. From KitKat it is an inexact window:
         * SetAlarm(50, 10) fires between 40 s and 50 s from now. Older releases fire at exactly
         * the given seconds.
         */
        public void SetAlarm(Context context, int seconds, int variation)
        {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(VBYANTISIP_ALARM_WAKEUP);
            PendingIntent dispatchIntent = PendingIntent.getBroadcast(context, 0, i, 0);
            long timenow = System.currentTimeMillis();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setWindow(AlarmManager.RTC_WAKEUP, timenow + (seconds - variation) * 1000, variation * 1000, dispatchIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, timenow + (seconds) * 1000, dispatchIntent);
            }
            Log.i(mTag, "AmsipAlarm SetAlarm");
        }

        /**
         * The intent and request code 0 match the ones used in SetAlarm, so this cancels the armed
         * alarm.
         */
        public void CancelAlarm(Context context) {
            Intent i = new Intent(VBYANTISIP_ALARM_WAKEUP);
            PendingIntent dispatchIntent = PendingIntent.getBroadcast(context, 0, i, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(dispatchIntent);
            Log.i(mTag, "AmsipAlarm CancelAlarm");
        }

        /**
         * Runs on the executor. It refreshes the current registration for the account interval and
         * holds the device awake for 5 s when the refresh was sent.
         */
        void refreshRegistrationTask() {
            Log.i(mTag, "job(start) amregisterrefresh");
            int ret = AmsipService.this
                    .mAmsipTask.amregisterrefresh(AmsipService.this
                    .registration_id, AmsipService.this
                    .mAccount.getRegisterInterval());
            if (ret >= 0) {
                AmsipWakeLock.acquireOutgoingWakeLock(5000);
            }
            Log.i(mTag, "job(end) amregisterrefresh");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(mTag, "AmsipAlarmBroadcastReceiver onReceive");
            // A refresh is queued only while a registration id is held.
            if (AmsipService.this.registration_id > 0) {
                AmsipService.this.mExecutorService.execute(
                        ()->{
                            refreshRegistrationTask();
                        }
                );
            }
            // The 40 s to 50 s fallback is re-armed whether or not a refresh was queued. The
            // registration event that follows a refresh moves the alarm back to its longer window.
            AmsipService.this.amsipAlarmBroadcastReceiver.CancelAlarm(AmsipService.this.getApplicationContext());
            AmsipService.this.amsipAlarmBroadcastReceiver.SetAlarm(AmsipService.this.getApplicationContext(), 50, 10);
        }
    }


    /**
     * Tracks the wired headset. A state of 1 means plugged; 0 or a missing extra (-1) means
     * unplugged.
     */
    private class AmsipBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                try {
                    int state = intent.getIntExtra("state", -1);
                    int microphone = intent.getIntExtra("microphone", -1);
                    String name = intent.getStringExtra("name");
                    Log.i(mTag, "HeadsetStateReceiver: state=" + state + " mic=" + microphone + " name=" + name);

                    mHeadsetIsConnected = false;
                    if (state == 1)
                        mHeadsetIsConnected = true;
                } catch (Exception q) {
                    q.printStackTrace();
                }
                return;
            }
        }

    }

    /**
     * Puts established calls on hold while a cellular call is off-hook and resumes them when the
     * phone returns to idle. Broadcasts without a state extra, or for subscription 1, are ignored.
     */
    private class AmsipPhoneStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                if (!intent.hasExtra("state")) {
                    return;
                }
                try {
                    // The subscription extra can be stored as a long or an int. A typed getter on
                    // a mismatched type returns the default, so both forms are checked.
                    if (intent.hasExtra("subscription") && intent.getLongExtra("subscription", 0L) == 1L) {
                        return;
                    }
                } catch (Exception e) {
                    Log.e(mTag, "Exception occured // intent.getLongExtra...", e);
                }
                try {
                    if (intent.hasExtra("subscription") && intent.getIntExtra("subscription", 0) == 1) {
                        return;
                    }
                } catch (Exception e) {
                    Log.e(mTag, "Exception occured // intent.getIntExtra...", e);
                }

                // Any vibration started by this service is stopped on every phone-state change
                // that gets past the checks above.
                try {
                    if (mVibrator != null) {
                        mVibrator.cancel();
                    }
                } catch (Exception q1) {

                }

                String state = intent.getStringExtra("state");
                int number = 0;
                for (AmsipCall amsipCall : mAmsipCalls) {
                    if (amsipCall.cid > 0 && amsipCall.mState == 2) {
                        number++;
                    }
                }
                // Without an established call there is nothing to hold or resume.
                if (number == 0) {
                    return;
                }

                if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    for (AmsipCall amsipCall : mAmsipCalls) {
                        if (amsipCall.cid > 0 && amsipCall.mState == 2) {
                            amsipCall.offhold();
                        }
                    }
                } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    // Below Lollipop a ringing cellular call makes the device vibrate during the
                    // SIP call. Repeat index 0 loops the pattern until a later state change
                    // cancels it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && mVibrator != null) {
                        long[] pattern = {0, 300, 200, 300, 200};
                        mVibrator.vibrate(pattern, 0);
                    }
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    // Each established call is put on hold with the hold-music file from the rings
                    // folder in the app's files directory.
                    String path_ringback = getFilesDir().getAbsolutePath() + "/rings";
                    File file = new File(path_ringback, "holdmusic.wav");

                    for (AmsipCall amsipCall : mAmsipCalls) {
                        if (amsipCall.cid > 0 && amsipCall.mState == 2) {
                            amsipCall.hold(file.getAbsolutePath());
                        }
                    }
                }
            }
        }

    }


}
