/*
 * Long-click listener for AdapterView items that forwards parent, view, position and id to
 * handleItemLongClick on the stored ExercicesActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.View;
import android.widget.AdapterView;

final class ExercicesItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final Object target;

    private final boolean callTarget(AdapterView parent, View view, int position, long id) {

        // The boolean is returned unchanged; under the Android contract, true marks the long click
        // as consumed.
        return ((ExercicesActivity) target).handleItemLongClick(parent, view, position, id);

    }

    public ExercicesItemLongClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

        return this.callTarget(parent, view, position, id);

    }

}
