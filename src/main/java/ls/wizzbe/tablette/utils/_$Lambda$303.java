/*
 * Dialog click listener that binds a FileBrowserItemVO and an Activity, then on each click passes
 * them with the dialog and button index to
 * MessageDispatcher._lambda$_ls_wizzbe_tablette_utils_MessageDispatcher_lambda$54.
 */
package ls.wizzbe.tablette.utils;

import android.app.Activity;
import android.content.DialogInterface;

import ls.wizzbe.tablette.bo.FileBrowserItemVO;

final class _$Lambda$303 implements DialogInterface.OnClickListener {
    private final Object item;
    private final Object activity;

    private final void dispatch(DialogInterface dialogInterface, int i) {
        // Casts happen per click, so a mismatched item or activity type only fails when the button
        // is pressed.
        MessageDispatcher._lambda$_ls_wizzbe_tablette_utils_MessageDispatcher_lambda$54((FileBrowserItemVO) this.item, (Activity) this.activity, dialogInterface, i);
    }

    public _$Lambda$303(Object item, Object activity) {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
