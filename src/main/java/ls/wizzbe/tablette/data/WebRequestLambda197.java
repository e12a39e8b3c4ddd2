/*
 * Runnable that passes its stored activity, cast to LoginActivity, to
 * WebRequest.dismissApkDownload when run.
 */
package ls.wizzbe.tablette.data;

import ls.wizzbe.tablette.gui.activity.LoginActivity;

final class WebRequestLambda197
    implements Runnable {
    
    public WebRequestLambda197(Object activity) {
        this.activity = activity;
    }

    public final void run() {
        invoke();
    }

    private final void invoke() {
        WebRequest.dismissApkDownload((LoginActivity) activity);
    }

    private final Object activity;

}
