/*
 * Runnable holding one AlertDialog.Builder that, on each run, passes it to
 * RessourcesUtils._lambda$_ls_wizzbe_tablette_utils_RessourcesUtils_lambda$2.
 */
package ls.wizzbe.tablette.utils;

import android.app.AlertDialog;

final class _$Lambda$270 implements Runnable {
    private final Object builder;

    private final void dispatch() {
        // The field is typed Object and cast here, so a wrong argument only fails when run.
        RessourcesUtils._lambda$_ls_wizzbe_tablette_utils_RessourcesUtils_lambda$2((AlertDialog.Builder) this.builder);
    }

    public _$Lambda$270(Object builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
