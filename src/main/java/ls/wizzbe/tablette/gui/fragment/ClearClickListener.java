package ls.wizzbe.tablette.gui.fragment;

import android.view.View;

/**
 * Sends view clicks to ExerciceProductionFragment.onClearClick; the cast is checked only when a click
 * arrives.
 */
final class ClearClickListener
        implements View.OnClickListener {

    private final Object fragment;


    public ClearClickListener(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onClick(View v) {
        dispatch(v);
    }

    private final void dispatch(View v) {
        ((ExerciceProductionFragment) fragment)
            .onClearClick(v);
    }

}
