package ls.wizzbe.tablette.gui.activity;

/**
 * Holds no state. It calls a static EnrollmentActivity method, so no activity is retained.
 */
final class EnrollmentStaticRunnable implements Runnable {

    private final void callTarget() {

        EnrollmentActivity._lambda$_ls_wizzbe_tablette_gui_activity_EnrollmentActivity_lambda$6();

    }

    public EnrollmentStaticRunnable() {
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
