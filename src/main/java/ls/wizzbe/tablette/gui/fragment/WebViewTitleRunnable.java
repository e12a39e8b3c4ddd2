package ls.wizzbe.tablette.gui.fragment;

import android.webkit.WebView;

/**
 * Calls ExerciceWebViewFragment.checkProxyAuthentication with the login (first), password (second),
 * WebView and url (third) captured at construction, so reordering constructor arguments changes
 * meaning.
 */
final class WebViewTitleRunnable
        implements Runnable {

    private final Object fragment;
    private final Object first;
    private final Object second;
    private final Object third;
    private final Object webView;


    public WebViewTitleRunnable(Object fragment, Object first, Object second,
            Object third, Object webView) {

        this.fragment = fragment;
        this.first = first;
        this.second = second;
        this.third = third;
        this.webView = webView;
    }


    @Override public final void run() {
        dispatch();
    }

    private final void dispatch() {
        ((ExerciceWebViewFragment) fragment)
            .checkProxyAuthentication((String) first, (String) second, (WebView) webView,
                (String) third);
    }

}
