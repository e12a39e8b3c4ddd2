/*
 * Runnable that holds a target and, when run, casts it to LoadRtfTask and calls clearText; another
 * target type throws at run time.
 */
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
        ((LoadRtfTask)this.target).clearText();
    }

    private final Object target;
}
