package ls.wizzbe.tablette.gui.fragment;

import ls.wizzbe.tablette.bo.DocumentVO;

/**
 * Delivers the stored DocumentVO to ExerciceWebViewFragment.setDocFromVo when run; a wrong argument
 * type fails only then.
 */
final class WebViewDocumentRunnable
        implements Runnable {

    private final Object fragment;
    private final Object document;


    public WebViewDocumentRunnable(Object fragment, Object document) {
        this.fragment = fragment;
        this.document = document;
    }


    @Override public final void run() {
        dispatch();
    }

    private final void dispatch() {
        ((ExerciceWebViewFragment) fragment).setDocFromVo((DocumentVO) document);
    }

}
