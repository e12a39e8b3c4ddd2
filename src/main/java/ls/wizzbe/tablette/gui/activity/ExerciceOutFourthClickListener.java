package ls.wizzbe.tablette.gui.activity;

import android.view.View;

/**
 * Forwards clicks to ExerciceOutActivity handler four. It keeps the activity reachable while a
 * view holds this listener.
 */
final class ExerciceOutFourthClickListener implements View.OnClickListener {

    private final Object target;

    private final void callTarget(View view) {

        ((ExerciceOutActivity) target)._lambda$_ls_wizzbe_tablette_gui_activity_ExerciceOutActivity_lambda$4(view);

    }

    public ExerciceOutFourthClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        this.callTarget(view);

    }

}
