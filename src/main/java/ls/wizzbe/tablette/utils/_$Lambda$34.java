/*
 * Forwards each dialog button click, with its DialogInterface and button index, to
 * RessourcesUtils._lambda$_ls_wizzbe_tablette_utils_RessourcesUtils_lambda$1; the listener holds
 * no state.
 */
package ls.wizzbe.tablette.utils;

import android.content.DialogInterface;

final class _$Lambda$34 implements DialogInterface.OnClickListener {
    private final void dispatch(DialogInterface dialogInterface, int i) {
        RessourcesUtils._lambda$_ls_wizzbe_tablette_utils_RessourcesUtils_lambda$1(dialogInterface, i);
    }

    public _$Lambda$34() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
