/*
 * Dialog button listener that forwards the dialog and the clicked button index unchanged to
 * lambda3 on its owner, which is cast to MuPDFActivity on every click.
 */
package com.artifex.mupdfdemo;

import android.content.DialogInterface;

final class MuPDFActivityLambda3 implements DialogInterface.OnClickListener {
    private final Object owner;

    private final void dispatch(DialogInterface dialog, int which) {
        ((MuPDFActivity) this.owner).lambda3(dialog, which);
    }

    public MuPDFActivityLambda3(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }
}
