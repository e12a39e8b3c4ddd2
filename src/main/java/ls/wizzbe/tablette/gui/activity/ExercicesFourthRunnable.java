/*
 * Runnable that calls hideLoading on the stored ExercicesActivity each time it runs.
 */
package ls.wizzbe.tablette.gui.activity;

final class ExercicesFourthRunnable implements Runnable {

    /**
     * Cast to ExercicesActivity only when run.
     */
    private final Object target;

    private final void callTarget() {

        ((ExercicesActivity) target).hideLoading();

    }

    public ExercicesFourthRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
