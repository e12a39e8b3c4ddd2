/*
 * Forwards each click to the onConnectClick method of the activity given to the constructor,
 * passing the clicked view along.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

import android.view.View;

final class SecuritySettingClickListener implements android.view.View.OnClickListener {

	private final void handleClick(View view) {
		((SecuritySettingActivity) this.activity)
				.onConnectClick(view);
	}

	/**
	 * The activity is held as Object and cast to SecuritySettingActivity only when a click
	 * arrives, so a wrong type fails at click time.
	 */
	public SecuritySettingClickListener(Object activity) {
		this.activity = activity;
	}

	private final Object activity;

	@Override
	public final void onClick(View view) {
		this.handleClick(view);
	}

}
