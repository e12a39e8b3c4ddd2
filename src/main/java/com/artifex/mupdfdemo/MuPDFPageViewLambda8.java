/*
 * Dialog button listener that calls lambda8 on its MuPDFPageView owner with the String array
 * captured at construction, then the dialog and clicked index.
 */
package com.artifex.mupdfdemo;

import android.content.DialogInterface;

final class MuPDFPageViewLambda8 implements DialogInterface.OnClickListener {
    private final Object owner;
    private final Object items;

    /**
     * The same array reference is passed on every click, and it is cast from Object each time, so
     * a non-String[] value fails then.
     */
    private final void dispatch(DialogInterface dialog, int which) {
        ((MuPDFPageView) this.owner).lambda8((String[]) this.items, dialog, which);
    }

    public MuPDFPageViewLambda8(Object owner, Object items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }
}
