/*
 * Runnable that binds a Context and an ExerciceVO and, when run, passes them in that order to
 * MessageDispatcher._lambda$_ls_wizzbe_tablette_utils_MessageDispatcher_lambda$40.
 */
package ls.wizzbe.tablette.utils;

import android.content.Context;

import ls.wizzbe.tablette.bo.ExerciceVO;

final class _$Lambda$326 implements Runnable {
    private final Object context;
    private final Object exercice;

    private final void dispatch() {
        // Both casts run only here, so argument types are first checked at run time.
        MessageDispatcher._lambda$_ls_wizzbe_tablette_utils_MessageDispatcher_lambda$40((Context) this.context, (ExerciceVO) this.exercice);
    }

    public _$Lambda$326(Object context, Object exercice) {
        this.context = context;
        this.exercice = exercice;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
