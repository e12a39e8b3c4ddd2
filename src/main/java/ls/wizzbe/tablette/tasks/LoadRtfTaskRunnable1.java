package ls.wizzbe.tablette.tasks;

final class LoadRtfTaskRunnable1 implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public LoadRtfTaskRunnable1(Object target) {
        super();
        this.target = target;
    }

    private final void invoke() {
        ((LoadRtfTask)this.target)._lambda$_ls_wizzbe_tablette_tasks_LoadRtfTask_lambda$4();
    }

    private final Object target;
}
