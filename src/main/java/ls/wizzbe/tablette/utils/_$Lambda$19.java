/*
 * Relays each dialog button click, together with the DialogInterface and the clicked button index,
 * to MessageDispatcher.onEnrollmentFailedOkClick; the listener holds no fields at all.
 */
package ls.wizzbe.tablette.utils;

import android.content.DialogInterface;

final class _$Lambda$19 implements DialogInterface.OnClickListener {
    private final void dispatch(DialogInterface dialogInterface, int i) {
        MessageDispatcher.onEnrollmentFailedOkClick(dialogInterface, i);
    }

    public _$Lambda$19() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
