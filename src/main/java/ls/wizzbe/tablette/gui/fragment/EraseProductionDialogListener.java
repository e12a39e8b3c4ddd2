package ls.wizzbe.tablette.gui.fragment;

import android.content.DialogInterface;

/**
 * Forwards a dialog button press to ExerciceProductionFragment.eraseProductionConfirm on the stored fragment;
 * which identifies the pressed button.
 */
final class EraseProductionDialogListener
        implements DialogInterface.OnClickListener {

    private final Object fragment;


    public EraseProductionDialogListener(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }

    private final void dispatch(DialogInterface dialog, int which) {
        ((ExerciceProductionFragment) fragment)
            .eraseProductionConfirm(dialog, which);
    }

}
