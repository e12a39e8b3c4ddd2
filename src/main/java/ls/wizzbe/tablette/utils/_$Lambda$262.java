/*
 * Runnable that keeps a Context and calls MessageDispatcher.showSendProdProgress with it on every
 * run.
 */
package ls.wizzbe.tablette.utils;

import android.content.Context;

final class _$Lambda$262 implements Runnable {
    private final Object context;

    private final void dispatch() {
        // Cast at call time; a value that is not a Context throws here.
        MessageDispatcher.showSendProdProgress((Context) this.context);
    }

    public _$Lambda$262(Object context) {
        this.context = context;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
