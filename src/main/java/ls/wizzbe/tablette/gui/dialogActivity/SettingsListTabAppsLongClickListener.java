/*
 * Forwards each item long click of an AdapterView, with its parent, view, position and id, to a
 * method of SettingsListTabAppsActivity and returns that method's result.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

import android.view.View;
import android.widget.AdapterView;

final class SettingsListTabAppsLongClickListener
		implements android.widget.AdapterView.OnItemLongClickListener {

	private final boolean handleItemLongClick(AdapterView parent, View view, int position, long id) {
		return ((SettingsListTabAppsActivity) this.activity)
				._lambda$_ls_wizzbe_tablette_gui_dialogActivity_SettingsListTabAppsActivity_lambda$1(
						parent, view, position, id);
	}

	public SettingsListTabAppsLongClickListener(Object activity) {
		this.activity = activity;
	}

	private final Object activity;

	/**
	 * Android treats a true return as the long click being consumed; that decision rests entirely
	 * on the activity method's result, since nothing is added here.
	 */
	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		return this.handleItemLongClick(parent, view, position, id);
	}

}
