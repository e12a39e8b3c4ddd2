/*
 * Dialog button listener that forwards the dialog and clicked button index to lambda2 on its
 * owner, which is cast to MuPDFPageView on every click.
 */
package com.artifex.mupdfdemo;

import android.content.DialogInterface;

final class MuPDFPageViewLambda2 implements DialogInterface.OnClickListener {
    private final Object owner;

    private final void dispatch(DialogInterface dialog, int which) {
        ((MuPDFPageView) this.owner).lambda2(dialog, which);
    }

    public MuPDFPageViewLambda2(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }
}
