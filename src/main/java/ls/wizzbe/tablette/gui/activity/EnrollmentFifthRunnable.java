/*
 * Runnable that calls onEnrollmentFailed on the stored EnrollmentActivity each time it is run.
 */
package ls.wizzbe.tablette.gui.activity;

final class EnrollmentFifthRunnable implements Runnable {

    /**
     * Fixed at construction; every run targets the same activity instance.
     */
    private final Object target;

    private final void callTarget() {

        ((EnrollmentActivity) target).onEnrollmentFailed();

    }

    public EnrollmentFifthRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
