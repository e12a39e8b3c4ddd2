/*
 * When run, calls checkServerInBackground on the first constructor argument, passing the second
 * argument as its Activity parameter.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

import android.app.Activity;

final class SecuritySettingRunnable2 implements java.lang.Runnable {

	private final void handleRun() {
		((SecuritySettingActivity) this.activity)
				.checkServerInBackground(
						(Activity) this.target);
	}

	/**
	 * Both arguments are stored as Object and cast only in run, to SecuritySettingActivity and
	 * Activity, so a wrong type fails there.
	 */
	public SecuritySettingRunnable2(Object activity, Object target) {
		this.activity = activity;
		this.target = target;
	}

	private final Object activity;
	private final Object target;

	@Override
	public final void run() {
		this.handleRun();
	}

}
