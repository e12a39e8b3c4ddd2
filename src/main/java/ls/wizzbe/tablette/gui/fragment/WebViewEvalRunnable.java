package ls.wizzbe.tablette.gui.fragment;

import android.webkit.WebView;

/**
 * Calls static ExerciceWebViewFragment.loadUrlInWebView with the stored WebView and url; both casts happen
 * only when run.
 */
final class WebViewEvalRunnable
        implements Runnable {

    private final Object webView;
    private final Object url;


    public WebViewEvalRunnable(Object webView, Object url) {
        this.webView = webView;
        this.url = url;
    }


    @Override public final void run() {
        dispatch();
    }

    private final void dispatch() {
        ExerciceWebViewFragment.loadUrlInWebView((WebView) webView, (String) url);
    }

}
