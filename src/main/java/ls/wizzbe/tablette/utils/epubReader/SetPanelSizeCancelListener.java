package ls.wizzbe.tablette.utils.epubReader;

import android.content.DialogInterface;

/*
 * This class has been generated
 * It delegates onClick to SetPanelSize.handleCancel
 */
final class SetPanelSizeCancelListener
        implements DialogInterface.OnClickListener {

    public SetPanelSizeCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        SetPanelSize.handleCancel(dialoginterface, i);
    }
}
