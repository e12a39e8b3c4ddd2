/*
 * Dialog click listener that fixes one boolean at construction and passes it, with the dialog and
 * button index, to MessageDispatcher.applyHttpsOnYes on each click.
 */
package ls.wizzbe.tablette.utils;

import android.content.DialogInterface;

final class _$Lambda$348 implements DialogInterface.OnClickListener {
    private final boolean flag;

    private final void dispatch(DialogInterface dialogInterface, int i) {
        MessageDispatcher.applyHttpsOnYes(this.flag, dialogInterface, i);
    }

    public _$Lambda$348(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
