/*
 * Runnable that calls resizeRightDrawer on the stored ExerciceActivity each time it runs.
 */
package ls.wizzbe.tablette.gui.activity;

final class ExerciceSecondRunnable implements Runnable {

    /**
     * A target of the wrong type fails with ClassCastException only when run.
     */
    private final Object target;

    private final void callTarget() {

        ((ExerciceActivity) target).resizeRightDrawer();

    }

    public ExerciceSecondRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
