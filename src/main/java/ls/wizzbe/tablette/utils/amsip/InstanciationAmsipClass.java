/*
 * Starts AmsipService, binds to it and registers itself as an IAmsipServiceListener, then on
 * teardown unregisters, unbinds and stops the service. onCreate must run before onDestroy, because
 * onDestroy dereferences the handler that onCreate creates. The service reference arrives only
 * through the asynchronous onServiceConnected callback, so code running between onCreate and that
 * callback sees no bound service. Call events change mAmsipCalls only while that list is non-null.
 */
package ls.wizzbe.tablette.utils.amsip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.beldanix.amsip.AmsipCall;
import com.beldanix.amsip.IAmsipService;
import com.beldanix.amsip.IAmsipServiceListener;

import java.util.List;

import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.media.AudioRecorder;

public class InstanciationAmsipClass implements IAmsipServiceListener { 

	
	/**
	 * Delay in milliseconds, so 3000 means three seconds before _exitRunnable is due.
	 */
	private final int  _splashTime    = 3000;
	private Handler    _exitHandler   = null;
	private IAmsipService _service ;
	 private final Context mContext ;
	private final Runnable _exitRunnable = null;
	
	// list of active calls
	private List<AmsipCall>     mAmsipCalls           = null;
	
	
	private ServiceConnection connection;
	
	
	public InstanciationAmsipClass(Context context) {
		this.mContext = context ;
	}
    public AmsipService getAmsipService(){
    	return AmsipService.getService();
    }

	public void onCreate() {
		Log.i("SplashActivity", "lifecycle // onCreate");
		
		_exitHandler = new Handler();
		_exitHandler.postDelayed(_exitRunnable, _splashTime);

		//starts our service
		Intent intent = new Intent(mContext, AmsipService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		
		// The same intent used to start and bind the service is kept in AppData.
		AppData.setAmsipServiceIntent(intent); 
		mContext.startService(intent);
		
		connection = new ServiceConnection(){
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				Log.i("AmsipService", "Connected!");
				// The cast holds only when the binder comes from a service in this same process.
				_service = ((AmsipServiceBinder) service).getService();
				_service.addListener(InstanciationAmsipClass.this);
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				Log.i("AmsipService", "Disconnected!");
			}
		};
		mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);

	}

	public void onDestroy(AudioRecorder recorder) {
		Log.i("SplashActivity", "lifecycle // onDestroy");
		
		// Reads the service through AmsipService's static accessor, so removal does not depend on
		// onServiceConnected having run; a null result skips removal.
		_service = AmsipService.getService();
		if(_service != null )
            _service.removeListener(this);
		
		_exitHandler.removeCallbacks(_exitRunnable);
		 

		if( null != connection ){		
			try {
				mContext.unbindService(connection);
			} catch (Exception e) {
				System.err.println("unbund AmsipService Error");
			}
			// Clearing the connection makes a later teardown skip this unbind; an unbind failure
			// is only logged.
			connection = null;
		}
		
		
		// Android destroys a service once it is both stopped and unbound, so this stop follows the
		// unbind above.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(mContext.getApplicationContext(), AmsipService.class);
		mContext.stopService(intent);	
	}
	
	@Override
	public void onStatusAmsipCallEvent(AmsipCall call) {
	}

	@Override
	public void onRegistrationEvent(int id, String message, int status, String reason) {

	}


	@Override
	public void onNewAmsipCallEvent(AmsipCall call) {
		
		// Null calls and an absent call list are ignored instead of raising exceptions.
		if (call == null) return;
        
        if ( mAmsipCalls == null )
             return;
                   
        // add a new AmsipCall
        mAmsipCalls.add(call);
	}

	@Override
	public void onRemoveAmsipCallEvent(AmsipCall call) {
		
        // Same guards as the add path: null calls and an absent list are ignored.
        if (call == null) return;
        
        if ( mAmsipCalls == null )
             return;
        
        // remove AmsipCall
        mAmsipCalls.remove(call);
		
	}
	
	/**
	 * Unbinds first, then runs the full teardown with no recorder; any exception here, such as
	 * from a connection never created, is only logged.
	 */
	public void unBindConnectionService(){
		try {
			mContext.unbindService(connection);
			onDestroy(null);
		} catch (Exception e) {
			System.err.println("mContext ou connection not initialise InstanciationAmsipClass");
		}
	}
}
