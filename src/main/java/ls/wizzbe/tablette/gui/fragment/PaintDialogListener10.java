/*
 * Stateless dialog button handler passing the dialog and the pressed button's which value
 * unchanged to the static ExerciceProductionPaintFragment.handle10.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.content.DialogInterface;

final class PaintDialogListener10
        implements DialogInterface.OnClickListener {

    public PaintDialogListener10() {
    }


    @Override public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }

    private final void dispatch(DialogInterface dialog, int which) {
        ExerciceProductionPaintFragment.handle10(dialog, which);
    }

}
