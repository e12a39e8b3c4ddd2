/*
 * Dialog click listener bound to one Activity that, on each click, passes it with the dialog and
 * button index to MessageDispatcher.finishActivityOnOk.
 */
package ls.wizzbe.tablette.utils;

import android.app.Activity;
import android.content.DialogInterface;

final class _$Lambda$92 implements DialogInterface.OnClickListener {
    private final Object activity;

    private final void dispatch(DialogInterface dialogInterface, int i) {
        // The activity is cast per click, so a wrong type fails only when pressed.
        MessageDispatcher.finishActivityOnOk((Activity) this.activity, dialogInterface, i);
    }

    public _$Lambda$92(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
