package ls.wizzbe.tablette.gui.fragment;

import android.view.View;

/**
 * Sends view clicks to ExerciceMediaPlayerFragment.onQuickRepeatClick; the cast is checked only when a click
 * arrives.
 */
final class MediaPlayerClickListener
        implements View.OnClickListener {

    private final Object fragment;


    public MediaPlayerClickListener(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onClick(View v) {
        dispatch(v);
    }

    private final void dispatch(View v) {
        ((ExerciceMediaPlayerFragment) fragment)
            .onQuickRepeatClick(v);
    }

}
