package ls.wizzbe.tablette.utils;

import android.app.Activity;

/**
 * The captured activity is cast at run time, not when the task is built.
 */
final class _$Lambda$269 implements Runnable {
    private final Object activity;

    private final void dispatch() {
        MessageDispatcher._lambda$_ls_wizzbe_tablette_utils_MessageDispatcher_lambda$9((Activity) this.activity);
    }

    public _$Lambda$269(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
