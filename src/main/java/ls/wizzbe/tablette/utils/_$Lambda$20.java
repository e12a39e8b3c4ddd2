/*
 * Relays each dialog button click, together with the DialogInterface and the clicked button index,
 * to MessageDispatcher.onOfflineWebMediaOkClick; the listener holds no fields at all.
 */
package ls.wizzbe.tablette.utils;

import android.content.DialogInterface;

final class _$Lambda$20 implements DialogInterface.OnClickListener {
    private final void dispatch(DialogInterface dialogInterface, int i) {
        MessageDispatcher.onOfflineWebMediaOkClick(dialogInterface, i);
    }

    public _$Lambda$20() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
