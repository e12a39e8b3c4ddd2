/*
 * View click listener that hands each click, with the clicked view, to onLogoutClick of the stored
 * DashboardTeacherActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.View;

final class DashboardTeacherClickListener implements View.OnClickListener {

    /**
     * Must be a DashboardTeacherActivity; any other type fails with ClassCastException on the
     * first click.
     */
    private final Object target;

    private final void callTarget(View view) {

        ((DashboardTeacherActivity) target).onLogoutClick(view);

    }

    public DashboardTeacherClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        this.callTarget(view);

    }

}
