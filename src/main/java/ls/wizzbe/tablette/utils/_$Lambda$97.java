/*
 * Dialog click listener bound to one File that, on each button click, passes it with the dialog
 * and button index to MessageDispatcher.deleteFileOnYes.
 */
package ls.wizzbe.tablette.utils;

import android.content.DialogInterface;

import java.io.File;

final class _$Lambda$97 implements DialogInterface.OnClickListener {
    private final Object file;

    private final void dispatch(DialogInterface dialogInterface, int i) {
        // The file is cast per click, so a non-File argument fails only when pressed.
        MessageDispatcher.deleteFileOnYes((File) this.file, dialogInterface, i);
    }

    public _$Lambda$97(Object file) {
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
