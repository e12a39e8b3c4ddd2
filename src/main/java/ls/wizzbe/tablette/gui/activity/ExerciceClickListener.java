/*
 * View click listener forwarding each click and its view to
 * _lambda$_ls_wizzbe_tablette_gui_activity_ExerciceActivity_lambda$1 on the stored
 * ExerciceActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.View;

final class ExerciceClickListener implements View.OnClickListener {

    /**
     * Cast per click; a target that is not an ExerciceActivity throws ClassCastException then.
     */
    private final Object target;

    private final void callTarget(View view) {

        ((ExerciceActivity) target)._lambda$_ls_wizzbe_tablette_gui_activity_ExerciceActivity_lambda$1(view);

    }

    public ExerciceClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        this.callTarget(view);

    }

}
