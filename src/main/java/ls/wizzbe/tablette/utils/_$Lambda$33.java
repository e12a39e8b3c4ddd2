/*
 * Forwards each dialog button click, the DialogInterface and button index untouched, to
 * MessageDispatcher.onNetworkDeleteCancelClick; no fields, so every instance behaves alike.
 */
package ls.wizzbe.tablette.utils;

import android.content.DialogInterface;

final class _$Lambda$33 implements DialogInterface.OnClickListener {
    private final void dispatch(DialogInterface dialogInterface, int i) {
        MessageDispatcher.onNetworkDeleteCancelClick(dialogInterface, i);
    }

    public _$Lambda$33() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
