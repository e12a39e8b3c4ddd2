package ls.wizzbe.tablette.utils.epubReader;

import android.content.DialogInterface;

/*
 * This class has been generated
 * It delegates onClick to ChangeCSSMenu.handleCancel
 */
final class ChangeCSSMenuCancelListener
        implements DialogInterface.OnClickListener {

    public ChangeCSSMenuCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        ChangeCSSMenu.handleCancel(dialoginterface, i);
    }
}
