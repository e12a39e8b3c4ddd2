/*
 * Dialog button listener that forwards the dialog and clicked button index to lambda4 on its
 * owner, which is cast to MuPDFPageView on every click.
 */
package com.artifex.mupdfdemo;

import android.content.DialogInterface;

final class MuPDFPageViewLambda4 implements DialogInterface.OnClickListener {
    private final Object owner;

    private final void dispatch(DialogInterface dialog, int which) {
        ((MuPDFPageView) this.owner).lambda4(dialog, which);
    }

    public MuPDFPageViewLambda4(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }
}
