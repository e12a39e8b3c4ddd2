/*
 * Shows a full-screen PIN prompt that closes only when the typed text matches ServerVO's app lock
 * password, ignoring case. Each edit is checked as it happens, Back does nothing, and pausing
 * pulls the task back to the front. An optional "appUri" extra names a package whose icon and
 * label are shown, and the system wallpaper is used as the background. The static INSTANCE is
 * non-null from onCreate until onDestroy, so getINSTANCE tells other code whether a prompt is
 * alive.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ServerVO;

public class PinSecurityActivity extends Activity
{

	private EditText				edPin;

	private ImageView			imgApp;
	private TextView			tvNameApp;

	private static PinSecurityActivity	INSTANCE	= null;

	private String					appUri		= null;

	private void checkPinCode(String pin)
	{
		// Compares the whole field on every change, so the prompt closes on the keystroke that
		// completes the password; a null password never matches.
		if (pin.equalsIgnoreCase(ServerVO.getInstance().getAppLockPassword()))
		{
			finish();
		}

	}

	/**
	 * Left empty so the Back key cannot dismiss the prompt.
	 */
	@Override
	public void onBackPressed()
	{
	}

	public static PinSecurityActivity getINSTANCE()
	{
		return INSTANCE;
	}

	private void setAppInfos()
	{

		// Without a package name, the icon and label are hidden; an unknown package makes the
		// PackageManager lookups throw, and the catch below hides them the same way.
		if (appUri == null || appUri.equalsIgnoreCase(""))
		{
			imgApp.setVisibility(View.GONE);
			tvNameApp.setVisibility(View.GONE);
		}
		else
		{
			PackageManager pm;
			pm = this.getPackageManager();
			try
			{
				Drawable app;
				app = pm.getApplicationIcon(appUri);
				if (app != null)
				{
					imgApp.setBackground(app);
				}

				ApplicationInfo ai = pm.getApplicationInfo(appUri, 0);
				tvNameApp.setText(pm.getApplicationLabel(ai).toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				imgApp.setVisibility(View.GONE);
				tvNameApp.setVisibility(View.GONE);
			}
		}
	}

	private void setBackgroundImg()
	{

		// The current system wallpaper becomes the background of the prompt's root layout.
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		Drawable wallpaperDrawable = wallpaperManager.getDrawable();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && wallpaperDrawable != null)
		{
			findViewById(R.id.settings_pin_layout).setBackground(wallpaperDrawable);
		}
		findViewById(R.id.settings_pin_layout).setBackground(wallpaperDrawable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		INSTANCE = this;

		setContentView(R.layout.settings_pin_layout);
		appUri = getIntent().getStringExtra("appUri");

		edPin = (EditText) findViewById(R.id.pin_ed_input);
		edPin.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				checkPinCode(s.toString());
			}
		});

		imgApp = (ImageView) findViewById(R.id.pin_img_app);
		tvNameApp = (TextView) findViewById(R.id.pin_name_app);

		setAppInfos();
		setBackgroundImg();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		INSTANCE = null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Brings this task back to the front each time the activity pauses, so switching away
		// returns to the prompt.
		activityManager.moveTaskToFront(getTaskId(), 0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Clears any partial entry each time the prompt returns; this also runs the text watcher
		// once with empty text.
		edPin.setText("");
	}

}
