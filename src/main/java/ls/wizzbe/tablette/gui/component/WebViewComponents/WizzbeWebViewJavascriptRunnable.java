/*
 * Runnable that calls onVideoEnd on the WizzbeWebView.JavascriptInterface given at construction,
 * so that call can be queued as a task.
 */
package ls.wizzbe.tablette.gui.component.WebViewComponents;

final class WizzbeWebViewJavascriptRunnable
        implements Runnable {
    private final Object owner;

    private final void dispatch() {
        ((WizzbeWebView.JavascriptInterface) owner).onVideoEnd();
    }

    public WizzbeWebViewJavascriptRunnable(Object o) {
        owner = o;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
