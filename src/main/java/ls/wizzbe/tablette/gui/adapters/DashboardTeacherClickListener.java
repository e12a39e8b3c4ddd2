/*
 * Forwards a click to onTeacherUniversClick on the adapter, passing the stored position and the
 * clicked view. The adapter is cast from Object to DashboardTeacherAdapter at click time.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.view.View;

final class DashboardTeacherClickListener implements View.OnClickListener {
    private final int position;
    private final Object adapter;

    private final void handleClick(View view) {
        ((DashboardTeacherAdapter) this.adapter).onTeacherUniversClick(this.position, view);
    }

    public DashboardTeacherClickListener(int position, Object adapter) {
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
