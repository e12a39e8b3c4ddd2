/*
 * Stateless dialog button listener that forwards the dialog and button index to the static
 * MuPDFPageView.lambda3, so every instance behaves the same.
 */
package com.artifex.mupdfdemo;

import android.content.DialogInterface;

final class MuPDFPageViewLambda3 implements DialogInterface.OnClickListener {
    private final void dispatch(DialogInterface dialog, int which) {
        MuPDFPageView.lambda3(dialog, which);
    }

    public MuPDFPageViewLambda3() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }
}
