/*
 * Routes a list item click, with its adapter view, row view, position and id, to the FileChooser
 * given at construction.
 */
package ls.wizzbe.tablette.utils.epubReader;

import android.view.View;
import android.widget.AdapterView;

/*
 * This class has been generated
 * It delegates onItemClick to FileChooser.handleItemClick
 */
final class FileChooserItemClickListener
        implements AdapterView.OnItemClickListener {

    /**
     * Kept as Object and cast to FileChooser on each click, so a different type throws
     * ClassCastException at click time rather than at construction.
     */
    private final Object target;

    public FileChooserItemClickListener(Object target) {
        this.target = target;
    }

    @SuppressWarnings("all")
    @Override
    public final void onItemClick(final AdapterView adapterview,
                                  final View view, final int i, final long l) {
        ((FileChooser) target).handleItemClick(adapterview, view, i, l);
    }
}
