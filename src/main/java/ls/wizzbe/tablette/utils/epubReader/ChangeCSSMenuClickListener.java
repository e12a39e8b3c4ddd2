/*
 * Forwards a view click to ChangeCSSMenu.handleClick together with a SharedPreferences instance
 * fixed at construction.
 */
package ls.wizzbe.tablette.utils.epubReader;

import android.content.SharedPreferences;
import android.view.View;

/*
 * This class has been generated
 * It delegates onClick to ChangeCSSMenu.handleClick
 */
final class ChangeCSSMenuClickListener
        implements View.OnClickListener {

    private final Object prefs;
    private final Object target;

    /**
     * Both arguments are stored untyped and cast on every click, so target must be a ChangeCSSMenu
     * and prefs a SharedPreferences or the click throws.
     */
    public ChangeCSSMenuClickListener(Object target, Object prefs) {
        this.target = target;
        this.prefs = prefs;
    }

    @Override
    public final void onClick(View view) {
        ((ChangeCSSMenu) target).handleClick((SharedPreferences) prefs, view);
    }
}
