package ls.wizzbe.tablette.gui.fragment;

import android.webkit.WebView;

/**
 * Calls static ExerciceWebViewFragment.reloadWebView with the stored WebView; run it on that WebView's
 * thread.
 */
final class WebViewLoadRunnable
        implements Runnable {

    private final Object webView;


    public WebViewLoadRunnable(Object webView) {
        this.webView = webView;
    }


    @Override public final void run() {
        dispatch();
    }

    private final void dispatch() {
        ExerciceWebViewFragment.reloadWebView((WebView) webView);
    }

}
