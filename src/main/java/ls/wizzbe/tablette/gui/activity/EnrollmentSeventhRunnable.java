/*
 * Stateless Runnable that calls the static EnrollmentActivity.showEnrollmentGeneralError on every
 * run.
 */
package ls.wizzbe.tablette.gui.activity;

final class EnrollmentSeventhRunnable implements Runnable {

    private final void callTarget() {

        // Static call, so no activity instance is captured or needed.
        EnrollmentActivity.showEnrollmentGeneralError();

    }

    public EnrollmentSeventhRunnable() {
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
