package ls.wizzbe.tablette.gui.fragment;

import android.view.View;

/**
 * Stores flags without copying, so onEraseClick receives the very array passed in at construction.
 */
final class PaintClickListener8
        implements View.OnClickListener {

    private final Object fragment;
    private final Object flags;


    public PaintClickListener8(Object fragment, Object flags) {
        this.fragment = fragment;
        this.flags = flags;
    }


    @Override public final void onClick(View v) {
        dispatch(v);
    }

    private final void dispatch(View v) {
        ((ExerciceProductionPaintFragment) fragment)
            .onEraseClick((boolean[]) flags, v);
    }

}
