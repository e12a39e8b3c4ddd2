package ls.wizzbe.tablette.gui.fragment;

import android.webkit.DownloadListener;

/**
 * Hands WebView download requests to ExerciceWebViewFragment.downloadFile with all five values in the
 * order the WebView supplies them.
 */
final class DownloadStartListener
        implements DownloadListener {

    private final Object fragment;


    public DownloadStartListener(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype,
            long contentLength) {

        dispatch(url, userAgent, contentDisposition, mimetype, contentLength);
    }

    /**
     * Argument order must match downloadFile's parameters; swapping two of the String arguments would
     * still compile.
     */
    private final void dispatch(String url, String userAgent,
            String contentDisposition, String mimetype,
            long contentLength) {

        ((ExerciceWebViewFragment) fragment)
            .downloadFile(url, userAgent, contentDisposition, mimetype,
                contentLength);
    }

}
