/*
 * Stateless dialog button handler passing the dialog and the pressed button's which value
 * unchanged to the static ExerciceProductionPaintFragment.handle11.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.content.DialogInterface;

final class PaintDialogListener11
        implements DialogInterface.OnClickListener {

    public PaintDialogListener11() {
    }


    @Override public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }

    private final void dispatch(DialogInterface dialog, int which) {
        ExerciceProductionPaintFragment.handle11(dialog, which);
    }

}
