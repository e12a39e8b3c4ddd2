/*
 * Routes dialog button clicks to onOkClick of the ProxyAuthenticationDialog owner, passing the
 * dialog and button index through unchanged; the owner is cast on each click.
 */
package ls.wizzbe.tablette.gui.component;

import android.content.DialogInterface;

final class ProxyAuthenticationFirstClickListener
        implements DialogInterface.OnClickListener {
    private final Object owner;

    private final void dispatch(DialogInterface dialogInterface, int i) {
        ((ProxyAuthenticationDialog) owner).onOkClick(dialogInterface, i);
    }

    public ProxyAuthenticationFirstClickListener(Object o) {
        owner = o;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
