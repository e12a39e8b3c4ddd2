/*
 * Runnable that stores a LoginActivity and calls MessageDispatcher.showCloudAlert with it each
 * time it runs.
 */
package ls.wizzbe.tablette.utils;

import ls.wizzbe.tablette.gui.activity.LoginActivity;

final class _$Lambda$248 implements Runnable {
    private final Object loginActivity;

    private final void dispatch() {
        // Casting is deferred to this call; a non-LoginActivity argument throws ClassCastException
        // only when run.
        MessageDispatcher.showCloudAlert((LoginActivity) this.loginActivity);
    }

    public _$Lambda$248(Object loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
