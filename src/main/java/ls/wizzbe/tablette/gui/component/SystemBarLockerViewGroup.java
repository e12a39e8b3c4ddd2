package ls.wizzbe.tablette.gui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Method;

import ls.wizzbe.tablette.bo.EquipementVO;
import ls.wizzbe.tablette.data.AppData;

/**
 * Overlay view added to the window manager to intercept touches on parts of the system bars.
 * */
public class SystemBarLockerViewGroup extends ViewGroup
{
	/**
	 * Each lock type (0 notification bar, 1 user button in the notification bar, 2 user button on
	 * the lock screen) has one shared view and a flag saying whether that view is currently in the
	 * window manager. The flag is what stops the same view from being added twice.
	 */
	static private SystemBarLockerViewGroup lockViewForNotificationBar = null;
	static private boolean lockViewForNotificationBarAdded = false;

	static private SystemBarLockerViewGroup lockViewForUserBtInNotificationBar = null;
	static private boolean lockViewForUserBtInNotificationBarAdded = false;

	static private SystemBarLockerViewGroup lockViewForUserBtInLockScreen = null;
	static private boolean lockViewForUserBtInLockScreenAdded = false;
	/**
	 * Last screen broadcast seen. The lock screen overlay is added only on a screen-on that
	 * follows a screen-off, not on a repeated screen-on.
	 */
	static private String lastAct = "";

	public SystemBarLockerViewGroup(Context context)
	{
		super(context);
	}

	//region UiSettingsSecureMode

	/** Adds the lock screen overlay when the screen is turned back on and removes it once the user is present */
	public static void gestionSecureBtUserOnLockScreen(Context context, Intent intent)
	{
	// getAction() is dereferenced directly, so the intent must carry an action.
	if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
		{
			if(lastAct.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF))
			{
				SystemBarLockerViewGroup.setUiSettingsSecureMode(2, context);
			}

			lastAct = Intent.ACTION_SCREEN_ON;
		}
		else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
	    {
		    lastAct = Intent.ACTION_SCREEN_OFF;
	    }
		else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
		{
			// USER_PRESENT arrives once the keyguard is passed, so the lock screen overlay (type
			// 2) is taken down here.
			SystemBarLockerViewGroup.unsetUiSettingsSecureMode(2, context);
			lastAct = Intent.ACTION_USER_PRESENT;
		}

	}

	/** Fills the {@link android.view.WindowManager.LayoutParams} size and position for the given lock type */
	private static WindowManager.LayoutParams getLayoutParamsNeeded(int typeBar, WindowManager.LayoutParams lpNeeded, Context context)
	{
		switch (typeBar)
		{
			case 0: //NotificationBar
			{
				lpNeeded.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// Full width strip; at scaledDensity 2 it is 25 * 2 = 50 px high.
				lpNeeded.height = (int) (25 * context.getResources().getDisplayMetrics().scaledDensity);
				break;
			}
			case 1: //User button in the notification bar
			{
				if(EquipementVO.isDeviceHp())
				{
					lpNeeded.height = (int) (58 * context.getResources().getDisplayMetrics().scaledDensity);
					lpNeeded.width =  (int) (60 * context.getResources().getDisplayMetrics().scaledDensity);
					lpNeeded.x = (int) (170 * context.getResources().getDisplayMetrics().scaledDensity);
					lpNeeded.y = 0;
				}
				else
				{
					lpNeeded.height =  (int) (50 * context.getResources().getDisplayMetrics().scaledDensity);
					lpNeeded.width =  (int) (50 * context.getResources().getDisplayMetrics().scaledDensity);
					lpNeeded.x = (int) (145 * context.getResources().getDisplayMetrics().scaledDensity);
					lpNeeded.y = (int) (2 * context.getResources().getDisplayMetrics().scaledDensity);
				}
				break;
			}
			case 2: //User button on the lock screen
				if(EquipementVO.isDeviceHp())
				{
					lpNeeded.height = (int) (60 * context.getResources().getDisplayMetrics().scaledDensity);
					lpNeeded.width =  (int) (65 * context.getResources().getDisplayMetrics().scaledDensity);
					// Right aligned: at scaledDensity 2 the width is 130 px, so on a 1280 px wide
					// screen x = 1150. y keeps the default of 0.
					lpNeeded.x = context.getResources().getDisplayMetrics().widthPixels - lpNeeded.width;
				}
				else
				{
					lpNeeded.height =  (int) (55 * context.getResources().getDisplayMetrics().scaledDensity);
					lpNeeded.width = (int) (50 * context.getResources().getDisplayMetrics().scaledDensity);
					lpNeeded.x = context.getResources().getDisplayMetrics().widthPixels - lpNeeded.width;
				}
				break;
			// An unknown type leaves lpNeeded size and position as they were.
			default:
				break;
		}
		return lpNeeded;
	}

	/** Finds which {@link SystemBarLockerViewGroup} need to be displayed */
	private static SystemBarLockerViewGroup getLockViewNeeded(int typeBar, Context context) {
		SystemBarLockerViewGroup lvg = null;

		switch (typeBar)
		{
			case 0:
				// Views are created lazily with the application context, so the static fields
				// never hold an activity.
				if(lockViewForNotificationBar == null)
					lockViewForNotificationBar = new SystemBarLockerViewGroup(context.getApplicationContext());
				lvg = lockViewForNotificationBar;
				break;
			case 1:
				if(lockViewForUserBtInNotificationBar == null)
					lockViewForUserBtInNotificationBar = new SystemBarLockerViewGroup(context.getApplicationContext());
				lvg = lockViewForUserBtInNotificationBar;
					break;
			case 2:
				if(lockViewForUserBtInLockScreen == null)
					lockViewForUserBtInLockScreen = new SystemBarLockerViewGroup(context.getApplicationContext());
					lvg = lockViewForUserBtInLockScreen;
				break;
			default:
				break;
		}
		return lvg;
	}

	/** Finds which {@link SystemBarLockerViewGroup} status need to be returned */
	private static boolean isNeededLockAdded(int typeBar)
	{
		boolean needLockAdded = false;
		switch (typeBar)
		{
			case 0: //NotificationBar
			{
				needLockAdded = lockViewForNotificationBarAdded;
				break;
			}
			case 1: //Notification-UserBt
			{
				needLockAdded = lockViewForUserBtInNotificationBarAdded;
				break;
			}
			case 2: //UserBt on LockScreen
			{
				needLockAdded = lockViewForUserBtInLockScreenAdded;
				break;
			}
			default:
				needLockAdded =  false;
				break;
		}
		return needLockAdded;
	}

	/** Adds a {@link SystemBarLockerViewGroup} to the window manager
	 */
	static void addLockViewToWindow(int typeBar, Context context, SystemBarLockerViewGroup lockViewNeeded)
	{
		try
        {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // TYPE_SYSTEM_ERROR keeps the overlay above the status bar and the keyguard.
            // NOT_TOUCH_MODAL sends touches outside it to the windows behind, and NOT_FOCUSABLE
            // keeps key input away from it.
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            lp.gravity = Gravity.TOP;
            lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

	        //get Layout Params
	        lp = getLayoutParamsNeeded(typeBar, lp, context);
	        lp.format =  PixelFormat.TRANSPARENT;
			// Needs a login activity in AppData; if it is missing, the exception path below marks
			// the type as not added.
			WindowManager wm = (WindowManager) AppData.getLoginActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.addView(lockViewNeeded, lp);

	        // Collapses the panel in case it was already open before the bar was covered.
	        minimizeNotificationBar(context);
	        setAddedStatus(typeBar, true);
        }
        catch (Exception e)
        {
	        // Any failure, such as a refused overlay window, leaves the type marked not added, so
	        // a later call tries again.
	        setAddedStatus(typeBar, false);
            e.printStackTrace();
        }
	}

	/** Removes a {@link SystemBarLockerViewGroup} from the window manager
	 */
	static void removeLockViewFromWindow(SystemBarLockerViewGroup lockViewNeeded, int typeBar)
	{
		try
        {
			WindowManager wm = (WindowManager) AppData.getLoginActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(lockViewNeeded);
			// If removeView throws, the flag stays true.
			setAddedStatus(typeBar, false);
        }
        catch (Exception e)
        {
             e.printStackTrace();
        }
	}

	/** Collapses the notification panel through the status bar service
	 */
	public static void minimizeNotificationBar(Context context)
	{
		try
		{
			// StatusBarManager is reached by reflection through the "statusbar" service; any
			// failure is only logged.
			Object statusBarService =  context.getSystemService("statusbar");
			Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
			Method collapsePanels = null;
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			if(currentapiVersion >= 17)
			{
				collapsePanels = statusBarManager.getMethod("collapsePanels");
			}
			else
			{
				collapsePanels = statusBarManager.getMethod("collapse");
			}
			collapsePanels.invoke(statusBarService);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/** Sets the added state of the given lock type
	 */
	private static void setAddedStatus(int typeBar, boolean isAdded)
	{
		switch (typeBar)
		{
			case 0: //NotificationBar
			{
				lockViewForNotificationBarAdded = isAdded;
				break;
			}
			case 1: //Notification-UserBt
			{
				lockViewForUserBtInNotificationBarAdded = isAdded;
				break;

			}
			case 2: //UserBt on LockScreen
				lockViewForUserBtInLockScreenAdded = isAdded;
			default:
				break;
		}
	}
	//endregion


	//region User Bt methods

	/** Switch to Secure mode by adding the lock view of the given type
	 @param typeBar
	 	0: notification bar
	 	1: user button in the notification bar
	 	2: user button on the lock screen
	 @param context
	 */
	public static void setUiSettingsSecureMode(final int typeBar, final Context context)
	{
		final SystemBarLockerViewGroup lockViewNeeded = getLockViewNeeded(typeBar, context);
		// Below Jelly Bean nothing is added, though the view is still created above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			//only if the lock view is not added yet
			if(!isNeededLockAdded(typeBar))
			{
					AppData.getCurrentContext().runOnUiThread(new Runnable() {
						public void run() {
                            addLockViewToWindow(typeBar, context, lockViewNeeded);
						}
					});
			}
		}
	}

	/** Undo SecureMode by removing the lock view of the given type
	 @param typeBar
	 	0: notification bar
	 	1: user button in the notification bar
	 	2: user button on the lock screen
	 @param context
	 */
	public static void unsetUiSettingsSecureMode(final int typeBar, final Context context)
	{
		final SystemBarLockerViewGroup lockViewNeeded = getLockViewNeeded(typeBar, context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// A remove with no prior add does nothing.
			if(isNeededLockAdded(typeBar) && lockViewNeeded != null)
			{
					AppData.getCurrentContext().runOnUiThread(new Runnable() {
						public void run() {
                            removeLockViewFromWindow(lockViewNeeded, typeBar);
						}
					});
			}
		}
	}

	//endregion


	//region BaseOverrides

	/** ViewGroup methods and callback **/
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Consuming every touch is what keeps the system bar area under the overlay from reacting.
		Log.v("customViewGroup", "**********Intercepted");
		return true;
	}

	/**
	 * The overlay has no children, so there is nothing to lay out.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}
	//endregion

}
