/*
 * Passes a dialog cancel event to onDialogCancel of the ProxyAuthenticationDialog given at
 * construction, casting the stored owner each time and handing over the same DialogInterface.
 */
package ls.wizzbe.tablette.gui.component;

import android.content.DialogInterface;

final class ProxyAuthenticationCancelListener
        implements DialogInterface.OnCancelListener {
    private final Object owner;

    private final void dispatch(DialogInterface dialogInterface) {
        ((ProxyAuthenticationDialog) owner).onDialogCancel(dialogInterface);
    }

    public ProxyAuthenticationCancelListener(Object o) {
        owner = o;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        dispatch(dialogInterface);
    }
}
