package ls.wizzbe.tablette.gui.fragment;

import android.view.View;

/**
 * Sends view clicks to ExerciceProductionFragment.onOpenRecPanelClick; the cast is checked only when a click
 * arrives.
 */
final class OpenRecPanelClickListener
        implements View.OnClickListener {

    private final Object fragment;


    public OpenRecPanelClickListener(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onClick(View v) {
        dispatch(v);
    }

    private final void dispatch(View v) {
        ((ExerciceProductionFragment) fragment)
            .onOpenRecPanelClick(v);
    }

}
