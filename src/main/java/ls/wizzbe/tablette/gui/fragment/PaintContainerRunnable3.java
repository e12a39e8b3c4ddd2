/*
 * Runnable calling ExercicePaintContainer.handle3 on the stored container each time it runs; the
 * Object field is cast only then.
 */
package ls.wizzbe.tablette.gui.fragment;

final class PaintContainerRunnable3
        implements Runnable {

    private final Object fragment;


    public PaintContainerRunnable3(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void run() {
        dispatch();
    }

    private final void dispatch() {
        ((ExercicePaintContainer) fragment).handle3();
    }

}
