/*
 * Runnable that stores an AlertDialog.Builder and gives it to
 * MessageDispatcher.showBuilderAndClearPostSendState each time it runs.
 */
package ls.wizzbe.tablette.utils;

import android.app.AlertDialog;

final class _$Lambda$259 implements Runnable {
    private final Object builder;

    private final void dispatch() {
        // The Object field is cast here, so a non-Builder value fails only at run time.
        MessageDispatcher.showBuilderAndClearPostSendState((AlertDialog.Builder) this.builder);
    }

    public _$Lambda$259(Object builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
