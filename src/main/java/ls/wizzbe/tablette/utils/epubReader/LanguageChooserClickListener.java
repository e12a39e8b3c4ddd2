/*
 * Hands a dialog click and the index of the chosen item or button to the LanguageChooser supplied
 * at construction, casting it on each call.
 */
package ls.wizzbe.tablette.utils.epubReader;

import android.content.DialogInterface;

/*
 * This class has been generated
 * It delegates onClick to LanguageChooser.handleClick
 */
final class LanguageChooserClickListener
        implements DialogInterface.OnClickListener {

    private final Object target;

    public LanguageChooserClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ((LanguageChooser) target).handleClick(dialog, which);
    }
}
