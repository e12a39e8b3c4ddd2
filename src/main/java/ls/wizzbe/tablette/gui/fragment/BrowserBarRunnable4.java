/*
 * Runnable calling ExercicesBrowserBarFragment.handle4 on the stored fragment each time it runs,
 * on whichever thread executes it.
 */
package ls.wizzbe.tablette.gui.fragment;

final class BrowserBarRunnable4
        implements Runnable {

    private final Object fragment;


    public BrowserBarRunnable4(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void run() {
        dispatch();
    }

    private final void dispatch() {
        ((ExercicesBrowserBarFragment) fragment)
            .handle4();
    }

}
