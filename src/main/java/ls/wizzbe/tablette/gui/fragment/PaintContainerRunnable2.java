package ls.wizzbe.tablette.gui.fragment;

/**
 * Runnable that calls ExercicePaintContainer.measureImageView on the stored container on whichever thread
 * executes it.
 */
final class PaintContainerRunnable2
        implements Runnable {

    private final Object fragment;


    public PaintContainerRunnable2(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void run() {
        dispatch();
    }

    private final void dispatch() {
        ((ExercicePaintContainer) fragment).measureImageView();
    }

}
