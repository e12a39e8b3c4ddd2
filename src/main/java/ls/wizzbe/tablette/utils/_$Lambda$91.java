/*
 * Dialog click listener bound to one LoginActivity that, on each button click, calls
 * MessageDispatcher.cancelServerDetect with that activity, the dialog and the button index.
 */
package ls.wizzbe.tablette.utils;

import android.content.DialogInterface;

import ls.wizzbe.tablette.gui.activity.LoginActivity;

final class _$Lambda$91 implements DialogInterface.OnClickListener {
    private final Object loginActivity;

    private final void dispatch(DialogInterface dialogInterface, int i) {
        // The activity is cast per click, so a wrong type fails only when pressed.
        MessageDispatcher.cancelServerDetect((LoginActivity) this.loginActivity, dialogInterface, i);
    }

    public _$Lambda$91(Object loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
