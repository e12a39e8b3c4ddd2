/*
 * Forwards each dialog button click, with its DialogInterface and button index, to
 * ErrorHandler._lambda$_ls_wizzbe_tablette_utils_ErrorHandler_lambda$1; the listener has no
 * fields, so instances are interchangeable.
 */
package ls.wizzbe.tablette.utils;

import android.content.DialogInterface;

final class _$Lambda$9 implements DialogInterface.OnClickListener {
    private final void dispatch(DialogInterface dialogInterface, int i) {
        ErrorHandler._lambda$_ls_wizzbe_tablette_utils_ErrorHandler_lambda$1(dialogInterface, i);
    }

    public _$Lambda$9() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
