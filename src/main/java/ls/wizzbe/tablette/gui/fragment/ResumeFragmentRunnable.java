package ls.wizzbe.tablette.gui.fragment;

/**
 * Runs ExerciceProductionFragment.resumeFragment on the stored fragment whenever this Runnable is
 * executed or posted.
 */
final class ResumeFragmentRunnable
        implements Runnable {

    private final Object fragment;


    public ResumeFragmentRunnable(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void run() {
        dispatch();
    }

    private final void dispatch() {
        ((ExerciceProductionFragment) fragment)
            .resumeFragment();
    }

}
