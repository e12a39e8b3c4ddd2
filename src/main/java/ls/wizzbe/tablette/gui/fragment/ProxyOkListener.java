package ls.wizzbe.tablette.gui.fragment;

import android.webkit.HttpAuthHandler;

import ls.wizzbe.tablette.gui.component.ProxyAuthenticationDialog;

/**
 * Pairs the HttpAuthHandler captured when this listener was built with the entered username,
 * password and remember flag, and passes all four to ExerciceWebViewClient.onProxyAuthenticationResult.
 */
final class ProxyOkListener
        implements ProxyAuthenticationDialog.OkListener {

    private final Object callbacks;
    private final Object authHandler;


    public ProxyOkListener(Object callbacks, Object authHandler) {
        this.callbacks = callbacks;
        this.authHandler = authHandler;
    }


    @Override public final void onOk(String username, String password,
            boolean remember) {

        dispatch(username, password, remember);
    }

    private final void dispatch(String username, String password,
            boolean remember) {

        ((ExerciceWebViewFragment.ExerciceWebViewClient) callbacks).onProxyAuthenticationResult((HttpAuthHandler) authHandler, username, password, remember);
    }

}
