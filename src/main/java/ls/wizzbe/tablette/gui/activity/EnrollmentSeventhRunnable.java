package ls.wizzbe.tablette.gui.activity;

/**
 * Stateless. Each run calls the static EnrollmentActivity handler seven.
 */
final class EnrollmentSeventhRunnable implements Runnable {

    private final void callTarget() {

        EnrollmentActivity._lambda$_ls_wizzbe_tablette_gui_activity_EnrollmentActivity_lambda$7();

    }

    public EnrollmentSeventhRunnable() {
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
