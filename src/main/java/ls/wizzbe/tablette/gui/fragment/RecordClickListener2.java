package ls.wizzbe.tablette.gui.fragment;

import android.view.View;

/**
 * Sends clicks to ExerciceProductionFragmentEnregSimultane.onPauseClick; a wrong fragment type fails
 * only at click time.
 */
final class RecordClickListener2
        implements View.OnClickListener {

    private final Object fragment;


    public RecordClickListener2(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onClick(View v) {
        dispatch(v);
    }

    private final void dispatch(View v) {
        ((ExerciceProductionFragmentEnregSimultane) fragment)
            .onPauseClick(v);
    }

}
