/*
 * Forwards a click on a pen grid cell to onPenClick on the adapter, passing the position fixed at
 * construction and the clicked view. The adapter is cast from Object to PenGridAdapter.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.view.View;

final class PenGridClickListener implements View.OnClickListener {
    private final int position;
    private final Object adapter;

    private final void handleClick(View view) {
        ((PenGridAdapter) this.adapter).onPenClick(this.position, view);
    }

    public PenGridClickListener(int position, Object adapter) {
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
