package ls.wizzbe.tablette.gui.fragment;

/**
 * Runnable calling ListGroupConnexionImageFragment.selectFirstGroup on the stored fragment on whichever
 * thread executes it.
 */
final class ListGroupConnexionRunnable2
        implements Runnable {

    private final Object fragment;


    public ListGroupConnexionRunnable2(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void run() {
        dispatch();
    }

    private final void dispatch() {
        ((ListGroupConnexionImageFragment) fragment)
            .selectFirstGroup();
    }

}
