package ls.wizzbe.tablette.gui.fragment;

import android.view.View;

/**
 * Sends view clicks to ExerciceProductionPaintFragment.onSendClick; a wrong fragment type fails only
 * at click time.
 */
final class PaintClickListener1
        implements View.OnClickListener {

    private final Object fragment;


    public PaintClickListener1(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onClick(View v) {
        dispatch(v);
    }

    private final void dispatch(View v) {
        ((ExerciceProductionPaintFragment) fragment)
            .onSendClick(v);
    }

}
