/*
 * Forwards every dialog button click, with its DialogInterface and the clicked button index,
 * directly to MessageDispatcher.onEnrollmentSuccessOkClick; it keeps no fields, so one instance
 * serves any dialog.
 */
package ls.wizzbe.tablette.utils;

import android.content.DialogInterface;

final class _$Lambda$11 implements DialogInterface.OnClickListener {
    private final void dispatch(DialogInterface dialogInterface, int i) {
        MessageDispatcher.onEnrollmentSuccessOkClick(dialogInterface, i);
    }

    public _$Lambda$11() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
