package ls.wizzbe.tablette.gui.activity;

import android.content.DialogInterface;

final class ExerciceDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * which is the pressed button or the item index from the dialog. It goes to a static handler.
     */
    private final void callTarget(DialogInterface dialog, int which) {

        ExerciceActivity._lambda$_ls_wizzbe_tablette_gui_activity_ExerciceActivity_lambda$4(dialog, which);

    }

    public ExerciceDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        this.callTarget(dialog, which);

    }

}
