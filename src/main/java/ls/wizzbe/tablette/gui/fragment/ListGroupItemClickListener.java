package ls.wizzbe.tablette.gui.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards list item taps to ListGroupConnexionImageFragment.onGroupSelected; position is the adapter
 * index and id the adapter's row id for that item.
 */
final class ListGroupItemClickListener
        implements AdapterView.OnItemClickListener {

    private final Object fragment;


    public ListGroupItemClickListener(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {

        dispatch(parent, view, position, id);
    }

    private final void dispatch(AdapterView<?> parent, View view,
            int position, long id) {

        ((ListGroupConnexionImageFragment) fragment)
            .onGroupSelected(parent, view, position, id);
    }

}
