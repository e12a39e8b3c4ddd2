/*
 * Forwards each click to the activity method
 * _lambda$_ls_wizzbe_tablette_gui_dialogActivity_ShareManagerActivity_lambda$1 on the
 * ShareManagerActivity given to the constructor.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

import android.view.View;

final class ShareManagerClickListener implements android.view.View.OnClickListener {

	private final void handleClick(View view) {
		((ShareManagerActivity) this.activity)
				._lambda$_ls_wizzbe_tablette_gui_dialogActivity_ShareManagerActivity_lambda$1(view);
	}

	/**
	 * The activity is stored as Object and cast to ShareManagerActivity only when a click arrives.
	 */
	public ShareManagerClickListener(Object activity) {
		this.activity = activity;
	}

	private final Object activity;

	@Override
	public final void onClick(View view) {
		this.handleClick(view);
	}

}
