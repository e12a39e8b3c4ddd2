/*
 * Runnable that calls showSendProdDemoAction on the stored ExerciceActivity each time it runs.
 */
package ls.wizzbe.tablette.gui.activity;

final class ExerciceFifthRunnable implements Runnable {

    /**
     * Cast to ExerciceActivity only at run time.
     */
    private final Object target;

    private final void callTarget() {

        ((ExerciceActivity) target).showSendProdDemoAction();

    }

    public ExerciceFifthRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
