/*
 * Covers the screen with a system overlay window while a screen broadcast is active.
 * ConnectionUserVO's broadcasting value decides the content: "blackscreen", compared ignoring
 * case, shows a lock image, and any other value is loaded as a URL in a WebView. The keyguard is
 * disabled while the overlay is shown and re-enabled in onDestroy. The overlay goes away through
 * finishActivity, which other code may call from any thread, or when the buttons are tapped in the
 * order 1, 2, 2, 1. INSTANCE, mTopView and exeInProgress are static and shared by these paths.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ConnectionUserVO;
import ls.wizzbe.tablette.data.AppData;

public class ScreenBroadcastingActivity extends Activity
{

	private static ScreenBroadcastingActivity	INSTANCE;

	/**
	 * True from onCreate until finishActivity runs; other code reads it through isExeInProgress.
	 */
	private static boolean							exeInProgress	= false;

	/**
	 * Taps so far, kept as a prefix of combinaisonBase; each mismatching tap empties it.
	 */
	private List<Integer>							combinaison		= new ArrayList<Integer>();
	private final List<Integer>					combinaisonBase	= Arrays.asList(1, 2, 2, 1);
	/**
	 * Static so that the static removal path can reach it; onDestroy checks its context before
	 * removing it, since a newer instance may have replaced it.
	 */
	private static ViewGroup					mTopView;

	private KeyguardManager.KeyguardLock		keyguardLock;

	private boolean									isBlackScreen						= false;


	private void changeWindowsType()
	{
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		// The content layout is taken out of the activity's own view tree because a view can have
		// only one parent; it is moved into the overlay below.
		RelativeLayout layRetour = (RelativeLayout) findViewById(R.id.broadcastscreen_layoutcontent);
		((ViewGroup) layRetour.getParent()).removeView(layRetour);

		LayoutParams params;

		// Both branches build the same window parameters; only the content added to the layout
		// differs.
		if(isBlackScreen)
		{
			params = new WindowManager.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					PixelFormat.OPAQUE);
			
			getWindow().setAttributes(params);

			ImageView img = new ImageView(this);

			img.setImageResource(R.drawable.ic_screen_lock);
			img.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			layRetour.addView(img);
		}
		else
		{
			params = new WindowManager.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					PixelFormat.OPAQUE);
			
			getWindow().setAttributes(params);

			WebView browser = new WebView(this);
			browser.setWebChromeClient(new WebChromeClient());
			browser.getSettings().setBuiltInZoomControls(true);
			browser.getSettings().setAppCacheEnabled(true);
			browser.getSettings().setPluginState(WebSettings.PluginState.ON);
			browser.getSettings().setJavaScriptEnabled(true);
			browser.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");

			browser.getSettings().setAllowFileAccess(true);

			browser.getSettings().setUseWideViewPort(true);
			browser.getSettings().setDomStorageEnabled(true);

			// The broadcasting value is used directly as the page address.
			browser.loadUrl(ConnectionUserVO.getInstance().getScreenBroadcasting());
			browser.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			layRetour.addView(browser);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// A second copy of the layout is inflated to serve as the overlay root; the activity's own
		// content view is not added to the window manager.
		mTopView = (ViewGroup) inflater.inflate(R.layout.layout_broadcastcreen, null);

		mTopView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		mTopView.addView(layRetour);

		mTopView.setLayoutParams(params);

		// Adding the view through WindowManager shows it as a separate TYPE_SYSTEM_ERROR window
		// drawn above other windows.
		wm.addView(mTopView, params);
	}

	private void disableLock()
	{
		// disable keyguard!!!
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		// The lock object is kept so that onDestroy can re-enable the keyguard.
		keyguardLock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
		keyguardLock.disableKeyguard();
	}

	static void removeOverlayAndFinish()
	{
		WindowManager wm = (WindowManager) INSTANCE.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// removeViewImmediate throws if the view is not attached, so removal only happens while
		// the overlay is still in the window.
		if (mTopView.getParent() != null)
		{
			wm.removeViewImmediate(mTopView);
		}

		INSTANCE.finish();
	}

	public static boolean isExeInProgress()
	{
		return exeInProgress;
	}

	public static void finishActivity()
	{
		// Cleared before posting, so isExeInProgress turns false at once even though the overlay
		// is removed later on the UI thread; INSTANCE must already have been created.
		exeInProgress = false;

		INSTANCE.runOnUiThread(() -> {
			removeOverlayAndFinish();
		});
	}

	public void ButtonOnClick(View v)
	{
		// Each button's tag holds its number as text.
		int numBouton = Integer.valueOf(((Button) v).getTag().toString());

		combinaison.add(numBouton);

		if (combinaison.equals(combinaisonBase))
		{
			finishActivity();
		}
		else
		{
			// Only the newest tap is compared with the same position in the base sequence, and a
			// mismatch restarts from empty. For 1, 2, 1, the third tap compares 1 with 2 and
			// clears the list; the wrong tap itself does not count as a fresh start.
			int size = combinaison.size() - 1;

			if (combinaison.get(size) != combinaisonBase.get(size))
			{
				combinaison = new ArrayList<>();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		INSTANCE = this;

		exeInProgress = true;

		// Decided before changeWindowsType, which reads isBlackScreen; setContentView must also
		// run before it so that the content layout can be found.
		if(ConnectionUserVO.getInstance().getScreenBroadcasting().equalsIgnoreCase("blackscreen"))
		{
			isBlackScreen = true;		
		}
		else
		{
			isBlackScreen = false;		
		}
		
		setContentView(R.layout.layout_broadcastcreen);
		changeWindowsType();
		disableLock();

		// Stores this activity and the overlay root in AppData.
		AppData.setCurrentContext(this);
		AppData.setSelectedView(mTopView);
	}

	@Override
	protected void onDestroy()
	{
		// Skips removal when the static overlay belongs to another instance or is already
		// detached.
		if (mTopView != null && mTopView.getParent() != null && mTopView.getContext() == this)
		{
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeViewImmediate(mTopView);
		}

		if (keyguardLock != null)
		{
			keyguardLock.reenableKeyguard();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		return super.onMenuItemSelected(featureId, item);
	}
}
