/*
 * Forwards a click on a color grid cell to the adapter's onColorSelected, passing the position
 * fixed at construction and the clicked view. The adapter is held as Object and cast to
 * ColorGridAdapter on each click.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.view.View;

final class ColorGridClickListener implements View.OnClickListener {
    private final int position;
    private final Object adapter;

    private final void handleClick(View view) {
        ((ColorGridAdapter) this.adapter).onColorSelected(this.position, view);
    }

    public ColorGridClickListener(int position, Object adapter) {
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
