/*
 * Runnable that holds a target and, when run, casts it to LoadRtfTask and calls its lambda$6
 * method; another target type throws only at run time.
 */
package ls.wizzbe.tablette.tasks;

final class LoadRtfTaskRunnable3 implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public LoadRtfTaskRunnable3(Object target) {
        super();
        this.target = target;
    }

    private final void invoke() {
        ((LoadRtfTask)this.target)._lambda$_ls_wizzbe_tablette_tasks_LoadRtfTask_lambda$6();
    }

    private final Object target;
}
