/*
 * Runnable that captures a FileBrowserItemVO, an AdapterView and a View, then on run passes them
 * to downloadSmbItem of the stored ExercicesActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.View;
import android.widget.AdapterView;

import ls.wizzbe.tablette.bo.FileBrowserItemVO;

final class ExercicesItemClickRunnable implements Runnable {

    private final Object target;
    /**
     * Held as Object and cast to FileBrowserItemVO when run, like parent and view, so type errors
     * show only at run time.
     */
    private final Object item;
    private final Object parent;
    private final Object view;

    private final void callTarget() {

        ((ExercicesActivity) target).downloadSmbItem((FileBrowserItemVO) item, (AdapterView) parent, (View) view);

    }

    /**
     * References are stored as given and passed in the order item, parent, view, matching the
     * downloadSmbItem parameters.
     */
    public ExercicesItemClickRunnable(Object target, Object item, Object parent, Object view) {
        this.target = target;

        this.item = item;

        this.parent = parent;

        this.view = view;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
