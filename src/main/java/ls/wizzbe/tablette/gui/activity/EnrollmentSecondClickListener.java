/*
 * View click listener routing each click and its view to onCancelClick of the stored
 * EnrollmentActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.View;

final class EnrollmentSecondClickListener implements View.OnClickListener {

    /**
     * Cast on each click; a null target throws NullPointerException at click time.
     */
    private final Object target;

    private final void callTarget(View view) {

        ((EnrollmentActivity) target).onCancelClick(view);

    }

    public EnrollmentSecondClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        this.callTarget(view);

    }

}
