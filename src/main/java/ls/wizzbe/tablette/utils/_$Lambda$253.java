/*
 * Runnable that keeps one Activity and passes it to
 * MessageDispatcher._lambda$_ls_wizzbe_tablette_utils_MessageDispatcher_lambda$64 on every run.
 */
package ls.wizzbe.tablette.utils;

import android.app.Activity;

final class _$Lambda$253 implements Runnable {
    private final Object activity;

    private final void dispatch() {
        // Since the field is an Object, a type mismatch surfaces only at this cast.
        MessageDispatcher._lambda$_ls_wizzbe_tablette_utils_MessageDispatcher_lambda$64((Activity) this.activity);
    }

    public _$Lambda$253(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
