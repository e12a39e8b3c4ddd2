/*
 * Dialog click listener that binds an ExerciceVO, an Activity, a GridView and a ListView, then on
 * each click passes them with the dialog and button index to
 * MessageDispatcher.deleteDocumentsThenRefresh.
 */
package ls.wizzbe.tablette.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;

import ls.wizzbe.tablette.bo.ExerciceVO;

final class _$Lambda$332 implements DialogInterface.OnClickListener {
    private final Object exercice;
    private final Object activity;
    private final Object gridView;
    private final Object listView;

    private final void dispatch(DialogInterface dialogInterface, int i) {
        // The four captured values keep constructor order, followed by the click's dialog and
        // button index; the casts run per click, so swapping arguments fails only when clicked.
        MessageDispatcher.deleteDocumentsThenRefresh((ExerciceVO) this.exercice, (Activity) this.activity, (GridView) this.gridView, (ListView) this.listView, dialogInterface, i);
    }

    public _$Lambda$332(Object exercice, Object activity, Object gridView, Object listView) {
        this.exercice = exercice;
        this.activity = activity;
        this.gridView = gridView;
        this.listView = listView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
