/*
 * Runnable that captures a LoginActivity and passes it to
 * MessageDispatcher.showServerDetectProgress every time it runs.
 */
package ls.wizzbe.tablette.utils;

import ls.wizzbe.tablette.gui.activity.LoginActivity;

final class _$Lambda$265 implements Runnable {
    private final Object loginActivity;

    private final void dispatch() {
        // The stored Object is cast here, so a value of another type fails only at run time, not
        // in the constructor.
        MessageDispatcher.showServerDetectProgress((LoginActivity) this.loginActivity);
    }

    public _$Lambda$265(Object loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
