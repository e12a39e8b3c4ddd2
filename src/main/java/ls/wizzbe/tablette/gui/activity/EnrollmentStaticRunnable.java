/*
 * Stateless Runnable that calls the static EnrollmentActivity.showEnrollmentError on every run.
 */
package ls.wizzbe.tablette.gui.activity;

final class EnrollmentStaticRunnable implements Runnable {

    private final void callTarget() {

        // No instance is held, so one object can be run any number of times.
        EnrollmentActivity.showEnrollmentError();

    }

    public EnrollmentStaticRunnable() {
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
