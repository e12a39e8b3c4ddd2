/*
 * Runnable that binds a LoginActivity and a String and, when run, passes both to
 * MessageDispatcher.showUpdateCheckProgress.
 */
package ls.wizzbe.tablette.utils;

import ls.wizzbe.tablette.gui.activity.LoginActivity;

final class _$Lambda$325 implements Runnable {
    private final Object loginActivity;
    private final Object text;

    private final void dispatch() {
        // The text is cast, not converted; a non-String argument throws here, while null passes
        // the cast unchanged.
        MessageDispatcher.showUpdateCheckProgress((LoginActivity) this.loginActivity, (String) this.text);
    }

    public _$Lambda$325(Object loginActivity, Object text) {
        this.loginActivity = loginActivity;
        this.text = text;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
