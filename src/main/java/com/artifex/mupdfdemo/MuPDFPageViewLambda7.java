/*
 * Dialog button listener that calls lambda7 on its MuPDFPageView owner with the Uri captured at
 * construction, followed by the dialog and clicked button index.
 */
package com.artifex.mupdfdemo;

import android.content.DialogInterface;
import android.net.Uri;

final class MuPDFPageViewLambda7 implements DialogInterface.OnClickListener {
    private final Object owner;
    private final Object uri;

    /**
     * Owner and uri are cast on each click, so a field of the wrong type fails with
     * ClassCastException only when the button is pressed.
     */
    private final void dispatch(DialogInterface dialog, int which) {
        ((MuPDFPageView) this.owner).lambda7((Uri) this.uri, dialog, which);
    }

    public MuPDFPageViewLambda7(Object owner, Object uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }
}
