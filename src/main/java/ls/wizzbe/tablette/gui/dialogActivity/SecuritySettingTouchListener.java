/*
 * Forwards each touch event to onEyeTouch on the activity given to the constructor and returns its
 * result unchanged.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

import android.view.MotionEvent;
import android.view.View;

final class SecuritySettingTouchListener implements android.view.View.OnTouchListener {

	private final boolean handleTouch(View view, MotionEvent event) {
		return ((SecuritySettingActivity) this.activity)
				.onEyeTouch(view, event);
	}

	public SecuritySettingTouchListener(Object activity) {
		this.activity = activity;
	}

	private final Object activity;

	/**
	 * Under Android's touch contract, a true result from onEyeTouch marks the event consumed, so
	 * the view's own handling of it is skipped.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return this.handleTouch(view, event);
	}

}
