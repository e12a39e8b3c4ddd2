package ls.wizzbe.tablette.gui.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touches to ExerciceProductionFragmentEnregSimultane.onSeekBarTouch; a true result consumes the
 * event, so the view's own touch handling is skipped.
 */
final class SeekBarTouchListener
        implements View.OnTouchListener {

    private final Object fragment;


    public SeekBarTouchListener(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final boolean onTouch(View v, MotionEvent event) {
        return dispatch(v, event);
    }

    private final boolean dispatch(View v, MotionEvent event) {
        return ((ExerciceProductionFragmentEnregSimultane) fragment)
            .onSeekBarTouch(v, event);
    }

}
