/*
 * Dialog click listener that binds one File and one Activity at construction and, on each button
 * click, calls MessageDispatcher.shareLocalFile with both plus the dialog and button index.
 */
package ls.wizzbe.tablette.utils;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;

final class _$Lambda$302 implements DialogInterface.OnClickListener {
    private final Object file;
    private final Object activity;

    private final void dispatch(DialogInterface dialogInterface, int i) {
        // Both fields are Objects cast here, so wrong types throw ClassCastException on click, not
        // when built.
        MessageDispatcher.shareLocalFile((File) this.file, (Activity) this.activity, dialogInterface, i);
    }

    public _$Lambda$302(Object file, Object activity) {
        this.file = file;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
