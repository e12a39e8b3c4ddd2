/*
 * Runnable that passes its stored text, cast to String, and its activity, cast to LoginActivity,
 * to WebRequest.showApkDownload when run.
 */
package ls.wizzbe.tablette.data;

import ls.wizzbe.tablette.gui.activity.LoginActivity;

final class WebRequestLambda313
    implements Runnable {

    public WebRequestLambda313(Object text, Object activity) {
        this.text = text;
        this.activity = activity;
    }

    public final void run() {
        invoke();
    }

    private final void invoke() {
        WebRequest.showApkDownload((String) text, (LoginActivity) activity);
    }

    private final Object text;
    private final Object activity;

}
