/*
 * Forwards each click to the onLocalDeleteClick method of the activity given to the constructor,
 * passing the clicked view along.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

import android.view.View;

final class NetworkDeleteClickListener implements android.view.View.OnClickListener {

	private final void handleClick(View view) {
		((NetworkDeleteActivity) this.activity)
				.onLocalDeleteClick(view);
	}

	/**
	 * The activity is held as Object and cast to NetworkDeleteActivity only when a click arrives,
	 * so a wrong type fails at click time.
	 */
	public NetworkDeleteClickListener(Object activity) {
		this.activity = activity;
	}

	private final Object activity;

	@Override
	public final void onClick(View view) {
		this.handleClick(view);
	}

}
