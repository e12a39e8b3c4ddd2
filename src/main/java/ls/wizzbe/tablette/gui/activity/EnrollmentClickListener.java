/*
 * View click listener that passes each click and its view to onEnrollClick on the stored
 * EnrollmentActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.View;

final class EnrollmentClickListener implements View.OnClickListener {

    /**
     * Cast at click time, so a wrong type is only detected when a click arrives.
     */
    private final Object target;

    private final void callTarget(View view) {

        ((EnrollmentActivity) target).onEnrollClick(view);

    }

    public EnrollmentClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        this.callTarget(view);

    }

}
