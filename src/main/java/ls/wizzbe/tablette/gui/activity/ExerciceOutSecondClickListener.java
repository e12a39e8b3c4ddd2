/*
 * View click listener forwarding each click and its view to onContinueClick of the stored
 * ExerciceOutActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.View;

final class ExerciceOutSecondClickListener implements View.OnClickListener {

    /**
     * Cast per click; a null target makes each click throw NullPointerException.
     */
    private final Object target;

    private final void callTarget(View view) {

        ((ExerciceOutActivity) target).onContinueClick(view);

    }

    public ExerciceOutSecondClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        this.callTarget(view);

    }

}
