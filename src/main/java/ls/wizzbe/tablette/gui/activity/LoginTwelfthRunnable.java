/*
 * Runnable forwarding each run to _lambda$_ls_wizzbe_tablette_gui_activity_LoginActivity_lambda$12
 * on the stored LoginActivity.
 */
package ls.wizzbe.tablette.gui.activity;

final class LoginTwelfthRunnable implements Runnable {

    /**
     * Cast to LoginActivity on each run.
     */
    private final Object target;

    private final void callTarget() {

        ((LoginActivity) target)._lambda$_ls_wizzbe_tablette_gui_activity_LoginActivity_lambda$12();

    }

    public LoginTwelfthRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
