/*
 * Runnable that holds a target and, when run, casts it to DownloadKidsConnexionTask and calls its
 * lambda$1 method; a wrong target type fails only when run.
 */
package ls.wizzbe.tablette.tasks;

final class DownloadKidsConnexionTaskRunnable1 implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public DownloadKidsConnexionTaskRunnable1(Object target) {
        super();
        this.target = target;
    }

    private final void invoke() {
        ((DownloadKidsConnexionTask)this.target)._lambda$_ls_wizzbe_tablette_tasks_DownloadKidsConnexionTask_lambda$1();
    }

    private final Object target;
}
