/*
 * View click listener forwarding each click and its view to onNewProdClick of the stored
 * ExerciceOutActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.View;

final class ExerciceOutThirdClickListener implements View.OnClickListener {

    /**
     * Cast at click time rather than at construction.
     */
    private final Object target;

    private final void callTarget(View view) {

        ((ExerciceOutActivity) target).onNewProdClick(view);

    }

    public ExerciceOutThirdClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        this.callTarget(view);

    }

}
