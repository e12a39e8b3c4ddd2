/*
 * Stateless dialog click listener handing the dialog and button index to the static
 * ExerciceOutActivity.cancelDialog.
 */
package ls.wizzbe.tablette.gui.activity;

import android.content.DialogInterface;

final class ExerciceOutDialogClickListener implements DialogInterface.OnClickListener {

    private final void callTarget(DialogInterface dialog, int which) {

        // Both arguments pass through untouched; no instance state is involved.
        ExerciceOutActivity.cancelDialog(dialog, which);

    }

    public ExerciceOutDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        this.callTarget(dialog, which);

    }

}
