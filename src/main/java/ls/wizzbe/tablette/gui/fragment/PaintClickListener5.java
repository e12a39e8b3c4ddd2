/*
 * Stateless click listener passing each clicked view to the static
 * ExerciceProductionPaintFragment.handle5; no fragment instance is held.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.view.View;

final class PaintClickListener5
        implements View.OnClickListener {

    public PaintClickListener5() {
    }


    @Override public final void onClick(View v) {
        dispatch(v);
    }

    private final void dispatch(View v) {
        ExerciceProductionPaintFragment.handle5(v);
    }

}
