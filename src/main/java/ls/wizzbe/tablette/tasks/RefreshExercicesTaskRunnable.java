/*
 * Runnable that holds a target and, when run, casts it to RefreshExercicesTask and calls
 * showRefreshedList; another target type throws when run.
 */
package ls.wizzbe.tablette.tasks;

final class RefreshExercicesTaskRunnable implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public RefreshExercicesTaskRunnable(Object target) {
        super();
        this.target = target;
    }

    private final void invoke() {
        ((RefreshExercicesTask)this.target).showRefreshedList();
    }

    private final Object target;
}
