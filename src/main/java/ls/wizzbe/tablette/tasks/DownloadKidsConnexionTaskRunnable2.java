/*
 * Runnable that holds a target and, when run, casts it to DownloadKidsConnexionTask and calls its
 * lambda$2 method; a wrong target type fails only when run.
 */
package ls.wizzbe.tablette.tasks;

final class DownloadKidsConnexionTaskRunnable2 implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public DownloadKidsConnexionTaskRunnable2(Object target) {
        super();
        this.target = target;
    }

    private final void invoke() {
        ((DownloadKidsConnexionTask)this.target)._lambda$_ls_wizzbe_tablette_tasks_DownloadKidsConnexionTask_lambda$2();
    }

    private final Object target;
}
