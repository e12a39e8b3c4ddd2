package ls.wizzbe.tablette.utils.epubReader;

import android.content.DialogInterface;

/*
 * This class has been generated
 * It delegates onClick to LanguageChooser.handleDismiss
 */
final class LanguageChooserDismissListener
        implements DialogInterface.OnClickListener {

    public LanguageChooserDismissListener() {
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        LanguageChooser.handleDismiss(dialog, which);
    }
}
