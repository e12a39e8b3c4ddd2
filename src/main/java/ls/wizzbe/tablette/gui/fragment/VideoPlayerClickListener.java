package ls.wizzbe.tablette.gui.fragment;

import android.view.View;

/**
 * Sends view clicks to ExerciceVideoPlayerFragment.onQuickRepeatClick; a wrong fragment type fails only at
 * click time.
 */
final class VideoPlayerClickListener
        implements View.OnClickListener {

    private final Object fragment;


    public VideoPlayerClickListener(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onClick(View v) {
        dispatch(v);
    }

    private final void dispatch(View v) {
        ((ExerciceVideoPlayerFragment) fragment)
            .onQuickRepeatClick(v);
    }

}
