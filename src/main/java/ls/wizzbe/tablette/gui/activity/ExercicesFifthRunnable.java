/*
 * Runnable that calls exitOrWarnNetworkNotSent on the stored ExercicesActivity whenever it runs.
 */
package ls.wizzbe.tablette.gui.activity;

final class ExercicesFifthRunnable implements Runnable {

    /**
     * Cast to ExercicesActivity on each run.
     */
    private final Object target;

    private final void callTarget() {

        ((ExercicesActivity) target).exitOrWarnNetworkNotSent();

    }

    public ExercicesFifthRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
