package ls.wizzbe.tablette.gui.fragment;

import android.content.DialogInterface;

/**
 * Stateless dialog button handler; which is the pressed button's id, passed with the dialog to
 * cancelDialog.
 */
final class CancelDialogListener
        implements DialogInterface.OnClickListener {

    public CancelDialogListener() {
    }


    @Override public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }

    private final void dispatch(DialogInterface dialog, int which) {
        ExerciceProductionFragment.cancelDialog(dialog, which);
    }

}
