/*
 * Runnable that calls runBroadcastDetectionOnStart on the stored LoginActivity each time it runs.
 */
package ls.wizzbe.tablette.gui.activity;

final class LoginFifthRunnable implements Runnable {

    /**
     * Cast to LoginActivity only at run time.
     */
    private final Object target;

    private final void callTarget() {

        ((LoginActivity) target).runBroadcastDetectionOnStart();

    }

    public LoginFifthRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
