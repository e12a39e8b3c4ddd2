/*
 * Adapts a list item click to AudioView by holding the view untyped and casting it back on each
 * click, so the object passed in must be an AudioView.
 */
package ls.wizzbe.tablette.utils.epubReader;

import android.view.View;
import android.widget.AdapterView;

/*
 * This class has been generated
 * It delegates onItemClick to AudioView.handleItemClick
 */
final class AudioViewItemClickListener
        implements AdapterView.OnItemClickListener {

    private final Object target;

    /**
     * The cast is deferred until a click arrives, so a wrong type fails there, not here.
     */
    public AudioViewItemClickListener(Object target) {
        this.target = target;
    }

    @SuppressWarnings("all")
    @Override
    public final void onItemClick(AdapterView adapterview, View view,
                                  int i, long l) {
        ((AudioView) target).handleItemClick(adapterview, view, i, l);
    }
}
