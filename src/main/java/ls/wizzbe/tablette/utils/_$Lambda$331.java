/*
 * Runnable that captures a FileBrowserItemVO, an Activity and a DialogInterface, then on each run
 * passes all three, in constructor order, to MessageDispatcher.deleteNetworkItemTask.
 */
package ls.wizzbe.tablette.utils;

import android.app.Activity;
import android.content.DialogInterface;

import ls.wizzbe.tablette.bo.FileBrowserItemVO;

final class _$Lambda$331 implements Runnable {
    private final Object item;
    private final Object activity;
    private final Object dialogInterface;

    private final void dispatch() {
        // Each Object field is cast here, so a value of the wrong type throws ClassCastException
        // only when the runnable runs.
        MessageDispatcher.deleteNetworkItemTask((FileBrowserItemVO) this.item, (Activity) this.activity, (DialogInterface) this.dialogInterface);
    }

    public _$Lambda$331(Object item, Object activity, Object dialogInterface) {
        this.item = item;
        this.activity = activity;
        this.dialogInterface = dialogInterface;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
