/*
 * Runnable that calls sendProductionTask on the stored target, passing the stored argument, with
 * both cast to ExerciceOutActivity.
 */
package ls.wizzbe.tablette.gui.activity;

final class ExerciceOutSixthRunnable implements Runnable {

    private final Object target;
    /**
     * Cast to ExerciceOutActivity when run, so it must be that type or null; nothing requires it
     * to differ from target.
     */
    private final Object argument;

    private final void callTarget() {

        ((ExerciceOutActivity) target).sendProductionTask((ExerciceOutActivity) argument);

    }

    public ExerciceOutSixthRunnable(Object target, Object argument) {
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
