/*
 * Runnable that calls WebRequest.installApkDownloaded when run.
 */
package ls.wizzbe.tablette.data;

final class WebRequestLambda44
    implements Runnable {

    public WebRequestLambda44() {
    }

    public final void run() {
        invoke();
    }

    private final void invoke() {
        WebRequest.installApkDownloaded();
    }

}
