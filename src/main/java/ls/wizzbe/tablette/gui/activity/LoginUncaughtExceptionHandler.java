/*
 * Uncaught-exception handler that forwards the thread and the Throwable that ended it to
 * onUncaughtException of the stored LoginActivity.
 */
package ls.wizzbe.tablette.gui.activity;

final class LoginUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Object target;

    /**
     * A ClassCastException or NullPointerException raised here by a wrong or null target is
     * ignored by the Java virtual machine, as for any exception thrown from an uncaught-exception
     * handler.
     */
    private final void callTarget(Thread thread, Throwable throwable) {

        ((LoginActivity) target).onUncaughtException(thread, throwable);

    }

    public LoginUncaughtExceptionHandler(Object target) {
        this.target = target;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {

        this.callTarget(thread, throwable);

    }

}
