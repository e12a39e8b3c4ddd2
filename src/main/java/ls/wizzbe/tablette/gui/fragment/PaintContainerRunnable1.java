/*
 * Runnable calling ExercicePaintContainer.handle1 on the stored container each time it runs; the
 * Object field is cast only then.
 */
package ls.wizzbe.tablette.gui.fragment;

final class PaintContainerRunnable1
        implements Runnable {

    private final Object fragment;


    public PaintContainerRunnable1(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void run() {
        dispatch();
    }

    private final void dispatch() {
        ((ExercicePaintContainer) fragment).handle1();
    }

}
