package ls.wizzbe.tablette.utils.epubReader;

/*
 * This class has been generated
 * It delegates run to EpubFragment$1.handleRun
 */
final class EpubFragmentRunnable
        implements Runnable {

    private final Object target;

    public EpubFragmentRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {
        ((EpubFragment$1) target).handleRun();
    }
}
