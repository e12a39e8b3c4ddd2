/*
 * Runnable that calls sendEnrollment on the stored EnrollmentActivity each time run is called.
 */
package ls.wizzbe.tablette.gui.activity;

final class EnrollmentThirdRunnable implements Runnable {

    /**
     * Cast only when run, so the constructor accepts any object.
     */
    private final Object target;

    private final void callTarget() {

        ((EnrollmentActivity) target).sendEnrollment();

    }

    public EnrollmentThirdRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
