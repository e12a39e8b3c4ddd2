/*
 * Runnable that keeps an Activity and calls MessageDispatcher.showWifiProxyError with it on every
 * run.
 */
package ls.wizzbe.tablette.utils;

import android.app.Activity;

final class _$Lambda$269 implements Runnable {
    private final Object activity;

    private final void dispatch() {
        // Cast at call time; a value that is not an Activity throws here.
        MessageDispatcher.showWifiProxyError((Activity) this.activity);
    }

    public _$Lambda$269(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
