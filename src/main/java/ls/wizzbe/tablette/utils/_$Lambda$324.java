/*
 * Runnable that binds a GridView and a ListView and, when run, passes both to
 * MessageDispatcher.refreshListAfterDelete.
 */
package ls.wizzbe.tablette.utils;

import android.widget.GridView;
import android.widget.ListView;

final class _$Lambda$324 implements Runnable {
    private final Object gridView;
    private final Object listView;

    private final void dispatch() {
        // Order matters: the grid goes first and the list second, matching the constructor;
        // swapped views throw ClassCastException here.
        MessageDispatcher.refreshListAfterDelete((GridView) this.gridView, (ListView) this.listView);
    }

    public _$Lambda$324(Object gridView, Object listView) {
        this.gridView = gridView;
        this.listView = listView;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
