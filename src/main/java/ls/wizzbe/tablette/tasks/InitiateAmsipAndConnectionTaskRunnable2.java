/*
 * Runnable with no state whose run calls the static InitiateAmsipAndConnectionTask.sendScreenShot,
 * so that step can be scheduled as a Runnable.
 */
package ls.wizzbe.tablette.tasks;

final class InitiateAmsipAndConnectionTaskRunnable2 implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public InitiateAmsipAndConnectionTaskRunnable2() {
        super();
    }

    private final void invoke() {
        InitiateAmsipAndConnectionTask.sendScreenShot();
    }
}
