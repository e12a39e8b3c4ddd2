/*
 * Runnable that calls openUnivers on the adapter for the position captured at construction. The
 * adapter is cast to DashboardAdapter when run, so the same position is used whenever it runs.
 */
package ls.wizzbe.tablette.gui.adapters;

final class DashboardRunnable implements Runnable {
    private final int position;
    private final Object adapter;

    private final void handleRun() {
        ((DashboardAdapter) this.adapter).openUnivers(this.position);
    }

    public DashboardRunnable(int position, Object adapter) {
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        handleRun();
    }
}
