/*
 * Runnable that calls initConnectionAndActivity on the stored ExercicesActivity, passing the
 * stored argument cast to ExercicesActivity.
 */
package ls.wizzbe.tablette.gui.activity;

final class ExercicesFirstRunnable implements Runnable {

    private final Object target;
    /**
     * Cast at run time; a null argument passes the cast and is handed on as null.
     */
    private final Object argument;

    private final void callTarget() {

        ((ExercicesActivity) target).initConnectionAndActivity((ExercicesActivity) argument);

    }

    public ExercicesFirstRunnable(Object target, Object argument) {
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
