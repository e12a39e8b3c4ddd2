/*
 * Relays editor actions from a TextView to onPasswordEditorAction of the ProxyAuthenticationDialog
 * owner and returns its boolean, so the dialog alone decides whether the action counts as handled.
 */
package ls.wizzbe.tablette.gui.component;

import android.view.KeyEvent;
import android.widget.TextView;

final class ProxyAuthenticationEditorActionListener
        implements TextView.OnEditorActionListener {
    private final Object owner;

    private final boolean dispatch(TextView textView, int i, KeyEvent keyEvent) {
        return ((ProxyAuthenticationDialog) owner).onPasswordEditorAction(textView, i, keyEvent);
    }

    public ProxyAuthenticationEditorActionListener(Object o) {
        owner = o;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return dispatch(textView, i, keyEvent);
    }
}
