/*
 * Runnable that forwards each run to
 * _lambda$_ls_wizzbe_tablette_gui_activity_DashboardActivity_lambda$2 on the stored
 * DashboardActivity.
 */
package ls.wizzbe.tablette.gui.activity;

final class DashboardSecondRunnable implements Runnable {

    /**
     * Fixed at construction, so repeated runs of one instance always act on the same activity
     * object.
     */
    private final Object target;

    private final void callTarget() {

        ((DashboardActivity) target)._lambda$_ls_wizzbe_tablette_gui_activity_DashboardActivity_lambda$2();

    }

    public DashboardSecondRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
