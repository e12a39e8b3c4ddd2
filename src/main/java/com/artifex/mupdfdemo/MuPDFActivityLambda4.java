/*
 * Dialog button listener that calls lambda4 on its MuPDFActivity owner with the Bundle captured at
 * construction, followed by the dialog and clicked button index.
 */
package com.artifex.mupdfdemo;

import android.content.DialogInterface;
import android.os.Bundle;

final class MuPDFActivityLambda4 implements DialogInterface.OnClickListener {
    private final Object owner;
    private final Object bundle;

    /**
     * The bundle field is cast on each click, and the same reference is passed every time the
     * dialog is clicked.
     */
    private final void dispatch(DialogInterface dialog, int which) {
        ((MuPDFActivity) this.owner).lambda4((Bundle) this.bundle, dialog, which);
    }

    public MuPDFActivityLambda4(Object owner, Object bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }
}
