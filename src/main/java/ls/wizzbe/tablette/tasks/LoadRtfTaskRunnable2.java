package ls.wizzbe.tablette.tasks;

final class LoadRtfTaskRunnable2 implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public LoadRtfTaskRunnable2(Object target) {
        super();
        this.target = target;
    }

    private final void invoke() {
        ((LoadRtfTask)this.target)._lambda$_ls_wizzbe_tablette_tasks_LoadRtfTask_lambda$5();
    }

    private final Object target;
}
