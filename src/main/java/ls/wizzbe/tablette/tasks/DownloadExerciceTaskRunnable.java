/*
 * Runnable that holds a target object and, when run, casts it to DownloadExerciceTask and calls
 * its method; a target of another type fails only at run time.
 */
package ls.wizzbe.tablette.tasks;

final class DownloadExerciceTaskRunnable implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public DownloadExerciceTaskRunnable(Object target) {
        super();
        this.target = target;
    }

    private final void invoke() {
        ((DownloadExerciceTask)this.target)._lambda$_ls_wizzbe_tablette_tasks_DownloadExerciceTask_lambda$1();
    }

    /**
     * Kept as Object, so the constructor accepts anything and the type is checked by the cast in
     * invoke.
     */
    private final Object target;
}
