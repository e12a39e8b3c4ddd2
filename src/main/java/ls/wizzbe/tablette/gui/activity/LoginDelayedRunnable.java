/*
 * Runnable that calls refreshPasswordSaveDisplay on the stored LoginActivity with a boolean fixed
 * at construction.
 */
package ls.wizzbe.tablette.gui.activity;

final class LoginDelayedRunnable implements Runnable {

    /**
     * Captured once, so every run passes the same value even if the state it was read from changes
     * later.
     */
    private final boolean flag;
    private final Object target;

    private final void callTarget() {

        ((LoginActivity) target).refreshPasswordSaveDisplay(this.flag);

    }

    public LoginDelayedRunnable(boolean flag, Object target) {
        this.flag = flag;

        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
