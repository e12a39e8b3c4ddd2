package ls.wizzbe.tablette.gui.activity;

/**
 * Runs EnrollmentActivity handler five on the activity given at construction, each time run is
 * called.
 */
final class EnrollmentFifthRunnable implements Runnable {

    private final Object target;

    private final void callTarget() {

        ((EnrollmentActivity) target)._lambda$_ls_wizzbe_tablette_gui_activity_EnrollmentActivity_lambda$5();

    }

    public EnrollmentFifthRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
