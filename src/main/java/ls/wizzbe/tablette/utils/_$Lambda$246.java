/*
 * Runnable that keeps one AlertDialog.Builder and, each time it runs, passes it to
 * ErrorHandler._lambda$_ls_wizzbe_tablette_utils_ErrorHandler_lambda$2.
 */
package ls.wizzbe.tablette.utils;

import android.app.AlertDialog;

final class _$Lambda$246 implements Runnable {
    private final Object builder;

    private final void dispatch() {
        // The Object field is cast only here, so a wrong type surfaces as ClassCastException when
        // run.
        ErrorHandler._lambda$_ls_wizzbe_tablette_utils_ErrorHandler_lambda$2((AlertDialog.Builder) this.builder);
    }

    public _$Lambda$246(Object builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
