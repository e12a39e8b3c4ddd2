package ls.wizzbe.tablette.gui.activity;

/**
 * Runs EnrollmentActivity handler four. The cast to EnrollmentActivity happens on each run.
 */
final class EnrollmentFourthRunnable implements Runnable {

    private final Object target;

    private final void callTarget() {

        ((EnrollmentActivity) target)._lambda$_ls_wizzbe_tablette_gui_activity_EnrollmentActivity_lambda$4();

    }

    public EnrollmentFourthRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
