/*
 * Runnable that keeps a Context and calls MessageDispatcher.showSuccesEnrollmentDialog with it on
 * every run.
 */
package ls.wizzbe.tablette.utils;

import android.content.Context;

final class _$Lambda$264 implements Runnable {
    private final Object context;

    private final void dispatch() {
        // Cast at call time; a value that is not a Context throws here.
        MessageDispatcher.showSuccesEnrollmentDialog((Context) this.context);
    }

    public _$Lambda$264(Object context) {
        this.context = context;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
