/*
 * Runnable that calls onEnrollmentSuccess on the stored EnrollmentActivity whenever it is run.
 */
package ls.wizzbe.tablette.gui.activity;

final class EnrollmentFourthRunnable implements Runnable {

    /**
     * Must be an EnrollmentActivity, else run throws ClassCastException.
     */
    private final Object target;

    private final void callTarget() {

        ((EnrollmentActivity) target).onEnrollmentSuccess();

    }

    public EnrollmentFourthRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
