package ls.wizzbe.tablette.gui.fragment;

import android.view.View;

/**
 * Sends view clicks to ExerciceProductionFragment.onListenClick; the cast is checked only when a click
 * arrives.
 */
final class RecordClickListener
        implements View.OnClickListener {

    private final Object fragment;


    public RecordClickListener(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onClick(View v) {
        dispatch(v);
    }

    private final void dispatch(View v) {
        ((ExerciceProductionFragment) fragment)
            .onListenClick(v);
    }

}
