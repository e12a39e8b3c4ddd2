package ls.wizzbe.tablette.gui.fragment;

import ls.wizzbe.tablette.gui.component.ProxyAuthenticationDialog;

/**
 * Relays dialog cancellation to onProxyAuthenticationCancelled of the ExerciceWebViewClient supplied as callbacks;
 * nothing else is passed along.
 */
final class ProxyCancelListener
        implements ProxyAuthenticationDialog.CancelListener {

    private final Object callbacks;


    public ProxyCancelListener(Object callbacks) {
        this.callbacks = callbacks;
    }


    @Override public final void onCancel() {
        dispatch();
    }

    private final void dispatch() {
        ((ExerciceWebViewFragment.ExerciceWebViewClient) callbacks).onProxyAuthenticationCancelled();
    }

}
