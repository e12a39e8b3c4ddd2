/*
 * Forwards a click on a dashboard item to the adapter's onUniversClick, passing the position fixed
 * at construction and the clicked view. The Object adapter is cast to DashboardAdapter on each
 * click.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.view.View;

final class DashboardClickListener implements View.OnClickListener {
    private final int position;
    private final Object adapter;

    private final void handleClick(View view) {
        ((DashboardAdapter) this.adapter).onUniversClick(this.position, view);
    }

    public DashboardClickListener(int position, Object adapter) {
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
