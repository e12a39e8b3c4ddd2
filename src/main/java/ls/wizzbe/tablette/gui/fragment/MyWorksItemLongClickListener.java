/*
 * Forwards item long-clicks to ExerciceMyWorksFragment.handle1 with all four adapter arguments in
 * their original order.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.view.View;
import android.widget.AdapterView;

final class MyWorksItemLongClickListener
        implements AdapterView.OnItemLongClickListener {

    private final Object fragment;


    public MyWorksItemLongClickListener(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final boolean onItemLongClick(AdapterView<?> parent,
            View view, int position, long id) {

        return dispatch(parent, view, position, id);
    }

    private final boolean dispatch(AdapterView<?> parent, View view,
            int position, long id) {

        // The boolean from handle1 goes straight back to the AdapterView, where true tells Android
        // the long click was consumed.
        return ((ExerciceMyWorksFragment) fragment)
            .handle1(parent, view, position, id);
    }

}
