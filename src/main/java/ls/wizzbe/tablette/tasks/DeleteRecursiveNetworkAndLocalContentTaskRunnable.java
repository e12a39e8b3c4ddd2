/*
 * Runnable with no state that, when run, calls the static method
 * DeleteRecursiveNetworkAndLocalContentTask._lambda$_ls_wizzbe_tablette_tasks_DeleteRecursiveNetworkAndLocalContentTask_lambda$1,
 * so that call can be passed wherever a Runnable is accepted.
 */
package ls.wizzbe.tablette.tasks;

final class DeleteRecursiveNetworkAndLocalContentTaskRunnable implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public DeleteRecursiveNetworkAndLocalContentTaskRunnable() {
        super();
    }

    private final void invoke() {
        DeleteRecursiveNetworkAndLocalContentTask._lambda$_ls_wizzbe_tablette_tasks_DeleteRecursiveNetworkAndLocalContentTask_lambda$1();
    }
}
