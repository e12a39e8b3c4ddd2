package ls.wizzbe.tablette.gui.component.WebViewComponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Web view of the exercise screen. With a WizzbeWebChromeClient it runs JavaScript and hands the
 * page's "video ended" event to that client, which then leaves the full screen video.
 */
public class WizzbeWebView extends WebView {

    /**
     * Name under which the page's JavaScript reaches {@link JavascriptInterface}.
     */
    static final String JAVASCRIPT_INTERFACE_NAME = "_WizzbeWebView";

    private WizzbeWebChromeClient wizzbeWebChromeClient;
    private boolean javascriptInterfaceAdded = false;

    /**
     * Called by the page's JavaScript, on a WebView thread: the end of the video is handled on the
     * UI thread.
     */
    public class JavascriptInterface {

        @android.webkit.JavascriptInterface
        public void notifyVideoEnd() {
            new Handler(Looper.getMainLooper()).post(new WizzbeWebViewJavascriptRunnable(this));
        }

        void onVideoEnd() {
            if (wizzbeWebChromeClient != null) {
                wizzbeWebChromeClient.onHideCustomView();
            }
        }
    }

    public WizzbeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The interface must be added before the page loads, so it is added with the first load.
     */
    @Override
    public void loadUrl(String url) {
        addJavascriptInterfaceOnce();
        super.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        getSettings().setJavaScriptEnabled(true);
        if (client instanceof WizzbeWebChromeClient) {
            wizzbeWebChromeClient = (WizzbeWebChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void addJavascriptInterfaceOnce() {
        if (!javascriptInterfaceAdded) {
            addJavascriptInterface(new JavascriptInterface(), JAVASCRIPT_INTERFACE_NAME);
            javascriptInterfaceAdded = true;
        }
    }
}
