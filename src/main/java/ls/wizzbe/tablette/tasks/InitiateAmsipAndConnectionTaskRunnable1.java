/*
 * Runnable with no state whose run calls the static InitiateAmsipAndConnectionTask.startAmsip, so
 * that step can be scheduled as a Runnable.
 */
package ls.wizzbe.tablette.tasks;

final class InitiateAmsipAndConnectionTaskRunnable1 implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public InitiateAmsipAndConnectionTaskRunnable1() {
        super();
    }

    private final void invoke() {
        InitiateAmsipAndConnectionTask.startAmsip();
    }
}
