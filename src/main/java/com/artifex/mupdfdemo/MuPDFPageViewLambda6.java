/*
 * Stateless dialog button listener that forwards the dialog and button index to the static
 * MuPDFPageView.lambda6, so every instance behaves the same.
 */
package com.artifex.mupdfdemo;

import android.content.DialogInterface;

final class MuPDFPageViewLambda6 implements DialogInterface.OnClickListener {
    private final void dispatch(DialogInterface dialog, int which) {
        MuPDFPageView.lambda6(dialog, which);
    }

    public MuPDFPageViewLambda6() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }
}
