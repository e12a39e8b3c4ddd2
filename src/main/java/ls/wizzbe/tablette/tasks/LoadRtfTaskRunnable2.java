/*
 * Runnable that holds a target and, when run, casts it to LoadRtfTask and calls hideProgressBar;
 * another target type throws at run time.
 */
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
        ((LoadRtfTask)this.target).hideProgressBar();
    }

    private final Object target;
}
