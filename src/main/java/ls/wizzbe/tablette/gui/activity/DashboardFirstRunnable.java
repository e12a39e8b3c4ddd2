/*
 * Runnable that calls refreshDashGrid on the DashboardActivity passed to its constructor each time
 * run is invoked.
 */
package ls.wizzbe.tablette.gui.activity;

final class DashboardFirstRunnable implements Runnable {

    /**
     * Cast to DashboardActivity only when run, so a target of the wrong type surfaces as
     * ClassCastException then, not at construction.
     */
    private final Object target;

    private final void callTarget() {

        ((DashboardActivity) target).refreshDashGrid();

    }

    public DashboardFirstRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
