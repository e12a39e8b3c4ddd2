/*
 * Stateless dialog click listener passing the dialog and the clicked button index to the static
 * ExerciceActivity.cancelDialog.
 */
package ls.wizzbe.tablette.gui.activity;

import android.content.DialogInterface;

final class ExerciceDialogClickListener implements DialogInterface.OnClickListener {

    private final void callTarget(DialogInterface dialog, int which) {

        // which is forwarded unchanged, so cancelDialog sees the same button code the dialog
        // reported.
        ExerciceActivity.cancelDialog(dialog, which);

    }

    public ExerciceDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        this.callTarget(dialog, which);

    }

}
