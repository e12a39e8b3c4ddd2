/*
 * Serves as a dialog button callback that passes the dialog and button index, with preferences
 * bound at construction, to ChangeCSSMenu.handleSave.
 */
package ls.wizzbe.tablette.utils.epubReader;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/*
 * This class has been generated
 * It delegates onClick to ChangeCSSMenu.handleSave
 */
final class ChangeCSSMenuSaveListener
        implements DialogInterface.OnClickListener {

    private final Object prefs;
    private final Object target;

    /**
     * Both references are cast only when the button is pressed, so a wrong type surfaces then as a
     * ClassCastException.
     */
    public ChangeCSSMenuSaveListener(Object target, Object prefs) {
        this.target = target;
        this.prefs = prefs;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        ((ChangeCSSMenu) target).handleSave(
                (SharedPreferences) prefs, dialoginterface, i);
    }
}
