package ls.wizzbe.tablette.gui.fragment;

import android.webkit.WebView;

/**
 * Calls ExerciceWebViewFragment.handle9 with three strings and a WebView captured at construction;
 * first, second and third keep their positions, so reordering constructor arguments changes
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
            .handle9((String) first, (String) second, (String) third,
                (WebView) webView);
    }

}
