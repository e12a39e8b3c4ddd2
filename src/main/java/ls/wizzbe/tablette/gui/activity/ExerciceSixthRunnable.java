/*
 * Runnable that calls sendProduction on the stored ExerciceActivity, passing the stored argument
 * cast to ExerciceActivity.
 */
package ls.wizzbe.tablette.gui.activity;

final class ExerciceSixthRunnable implements Runnable {

    private final Object target;
    /**
     * Cast when run; null passes the cast and reaches sendProduction as null.
     */
    private final Object argument;

    private final void callTarget() {

        ((ExerciceActivity) target).sendProduction((ExerciceActivity) argument);

    }

    public ExerciceSixthRunnable(Object target, Object argument) {
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
