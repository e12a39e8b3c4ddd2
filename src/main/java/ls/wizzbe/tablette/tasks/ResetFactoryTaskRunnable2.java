/*
 * Runnable with no state whose run calls the static ResetFactoryTask lambda$2 method, so it can be
 * scheduled as a Runnable.
 */
package ls.wizzbe.tablette.tasks;

final class ResetFactoryTaskRunnable2 implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public ResetFactoryTaskRunnable2() {
        super();
    }

    private final void invoke() {
        ResetFactoryTask._lambda$_ls_wizzbe_tablette_tasks_ResetFactoryTask_lambda$2();
    }
}
