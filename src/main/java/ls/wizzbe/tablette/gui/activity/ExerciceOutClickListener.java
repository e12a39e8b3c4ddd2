/*
 * View click listener passing each click and its view to showStatement on the stored
 * ExerciceOutActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.View;

final class ExerciceOutClickListener implements View.OnClickListener {

    /**
     * Cast per click, so a wrong type fails on the first click, not at construction.
     */
    private final Object target;

    private final void callTarget(View view) {

        ((ExerciceOutActivity) target).showStatement(view);

    }

    public ExerciceOutClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        this.callTarget(view);

    }

}
