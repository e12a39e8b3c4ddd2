/*
 * View click listener forwarding each click and its view to onSendProdClick of the stored
 * ExerciceOutActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.View;

final class ExerciceOutFourthClickListener implements View.OnClickListener {

    /**
     * Must be an ExerciceOutActivity; this is checked only when a click arrives.
     */
    private final Object target;

    private final void callTarget(View view) {

        ((ExerciceOutActivity) target).onSendProdClick(view);

    }

    public ExerciceOutFourthClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        this.callTarget(view);

    }

}
