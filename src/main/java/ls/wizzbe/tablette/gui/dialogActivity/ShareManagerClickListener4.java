/*
 * Forwards each click to a static method of ShareManagerActivity, so the listener keeps no
 * activity reference and has an empty constructor.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

import android.view.View;

final class ShareManagerClickListener4 implements android.view.View.OnClickListener {

	private final void handleClick(View view) {
		ShareManagerActivity
				._lambda$_ls_wizzbe_tablette_gui_dialogActivity_ShareManagerActivity_lambda$4(
						view);
	}

	public ShareManagerClickListener4() {
	}

	@Override
	public final void onClick(View view) {
		this.handleClick(view);
	}

}
