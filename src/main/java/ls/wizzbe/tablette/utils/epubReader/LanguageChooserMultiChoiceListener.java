/*
 * Passes each check or uncheck in a multi-choice dialog, with the item index and its new checked
 * state, to the LanguageChooser held here.
 */
package ls.wizzbe.tablette.utils.epubReader;

import android.content.DialogInterface;

/*
 * This class has been generated
 * It delegates onClick to LanguageChooser.handleMultiChoice
 */
final class LanguageChooserMultiChoiceListener
        implements DialogInterface.OnMultiChoiceClickListener {

    private final Object target;

    public LanguageChooserMultiChoiceListener(Object target) {
        this.target = target;
    }

    /**
     * The cast runs on every call, so target must be a LanguageChooser.
     */
    @Override
    public final void onClick(DialogInterface dialoginterface, int i,
                              boolean flag) {
        ((LanguageChooser) target).handleMultiChoice(dialoginterface, i, flag);
    }
}
