/*
 * Runnable that forwards each run to
 * _lambda$_ls_wizzbe_tablette_gui_activity_DashboardActivity_lambda$3 on the stored
 * DashboardActivity.
 */
package ls.wizzbe.tablette.gui.activity;

final class DashboardRunnable implements Runnable {

    private final Object target;

    private final void callTarget() {

        ((DashboardActivity) target)._lambda$_ls_wizzbe_tablette_gui_activity_DashboardActivity_lambda$3();

    }

    /**
     * The target is not checked here; a null target throws NullPointerException only when run is
     * called.
     */
    public DashboardRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
