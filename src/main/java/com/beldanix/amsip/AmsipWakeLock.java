package com.beldanix.amsip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 *
 * Amsip Wake lock helper class.
 *
 */

public class AmsipWakeLock {

    private static final String mTag = "AmsipWakeLock";


    // The state when there is no active incoming transaction.
    private static final int STATE_NO_ACTIVE_INCOMING_TRANSATION = 0;

    // The state when there is an active incoming transaction pending.
    private static final int STATE_ACTIVE_INCOMING_TRANSATION_PENDING = 1;

    // The state when there is no active outgoing transaction pending.
    private static final int STATE_NO_ACTIVE_OUTGOING_TRANSATION = 2;

    // The state when there is an active outgoing transaction pending.
    private static final int STATE_ACTIVE_OUTGOING_TRANSATION_PENDING = 3;

    private static final String AMSIP_WAKELOCK_INCOMING_TRANSACTION = "com.beldanix.PENDING_INCOMING_TRANSACTION";

    private static final String AMSIP_WAKELOCK_OUTGOING_TRANSACTION = "com.beldanix.PENDING_OUTGOING_TRANSACTION";

    private static PowerManager mPowerManager = null;

    private static PowerManager.WakeLock mIncomingWakeLock = null;

    private static PowerManager.WakeLock mOutgoingWakeLock = null;

    private static Context mContext = null;


    /**
     *
     * Acquire the Outgoing wake lock.
     *
     */
    public static int acquireOutgoingWakeLock(int ignore_state) {
        if(mOutgoingWakeLock != null) {
            // This does nothing until callback_sip_state has created the lock. When it runs, it
            // holds the CPU for 1000 ms; ignore_state is not read.
            mOutgoingWakeLock.acquire(1000);
        }

        return 0;
    }


    /**
     *
     * Callback used to acquire or release the wake locks according to
     * the incoming/outgoing SIP transaction state.
     *
     */
    @SuppressLint("Wakelock")
    public static int callback_sip_state(int amsip_state) {
        try {
            // Locks are created lazily on the first callback. Without a stored context, every
            // state only logs.
            if(mPowerManager == null) {
                if (mContext != null) {
                    mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                }
            }

            if(mPowerManager != null) {
                if(mIncomingWakeLock == null) {
                    mIncomingWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AMSIP_WAKELOCK_INCOMING_TRANSACTION);
                    if(mIncomingWakeLock != null) {
                        // The lock is not reference-counted, so one release at the
                        // no-active-incoming state drops it however many acquire calls came
                        // before.
                        mIncomingWakeLock.setReferenceCounted(false);
                    }
                }
            }

            if(mPowerManager != null) {
                if(mOutgoingWakeLock == null) {
                    mOutgoingWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AMSIP_WAKELOCK_OUTGOING_TRANSACTION);
                    if(mOutgoingWakeLock != null) {
                        mOutgoingWakeLock.setReferenceCounted(false);
                    }
                }
            }

            // Values other than 0 to 3 leave both locks unchanged.
            switch(amsip_state) {
            case STATE_NO_ACTIVE_INCOMING_TRANSATION:
                Log.i(mTag, "mIncomingWakeLock -> STATE_NO_ACTIVE_INCOMING_TRANSATION");
                if(mIncomingWakeLock != null) {
                    mIncomingWakeLock.release();
                }
                break;
            case STATE_ACTIVE_INCOMING_TRANSATION_PENDING:
                Log.i(mTag, "mIncomingWakeLock -> STATE_ACTIVE_INCOMING_TRANSATION_PENDING");
                if(mIncomingWakeLock != null) {
                    mIncomingWakeLock.acquire();
                }
                break;
            case STATE_NO_ACTIVE_OUTGOING_TRANSATION:
                Log.i(mTag, "mOutgoingWakeLock -> STATE_NO_ACTIVE_OUTGOING_TRANSATION");
                if(mOutgoingWakeLock != null) {
                    // This state does not release the lock. It holds it again for 1000 ms, after
                    // which it lapses on its own.
                    mOutgoingWakeLock.acquire(1000);
                }
                break;
            case STATE_ACTIVE_OUTGOING_TRANSATION_PENDING:
                Log.i(mTag, "mOutgoingWakeLock -> STATE_ACTIVE_OUTGOING_TRANSATION_PENDING");
                if(mOutgoingWakeLock != null) {
                    // The 32000 ms cap frees the CPU after 32 s by itself, even if the
                    // no-active-outgoing state never arrives.
                    mOutgoingWakeLock.acquire(32000);
                }
                break;
            }
        }
        catch (SecurityException e) {
            // This is raised when the WAKE_LOCK permission is missing. It is caught, so the
            // callback still returns 0.
            Log.e(mTag, "SecurityException occured // wake_lock support is not granted...", e);
        }

        return 0;
    }


    /**
     *
     * Store the context used to obtain the PowerManager.
     *
     */
    public static int configureAmsipWakeLock(Context context) {
        // Only the first context that yields a PowerManager is used; later contexts do not replace
        // it.
        AmsipWakeLock.mContext = context;
        return 0;
    }

}
