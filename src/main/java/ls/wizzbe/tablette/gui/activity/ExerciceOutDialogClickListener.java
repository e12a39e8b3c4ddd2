package ls.wizzbe.tablette.gui.activity;

import android.content.DialogInterface;

final class ExerciceOutDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * The handler is static, so no activity reference is kept. which is the dialog's button or
     * item index.
     */
    private final void callTarget(DialogInterface dialog, int which) {

        ExerciceOutActivity._lambda$_ls_wizzbe_tablette_gui_activity_ExerciceOutActivity_lambda$5(dialog, which);

    }

    public ExerciceOutDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        this.callTarget(dialog, which);

    }

}
