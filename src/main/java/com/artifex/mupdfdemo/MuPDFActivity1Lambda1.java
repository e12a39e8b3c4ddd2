/*
 * Dialog button listener that forwards each click to lambda1 on its MuPDFActivity$1 owner,
 * together with the MuPDFAlert and ButtonPressed array captured at construction.
 */
package com.artifex.mupdfdemo;

import android.content.DialogInterface;

final class MuPDFActivity1Lambda1 implements DialogInterface.OnClickListener {
    private final Object owner;
    private final Object alert;
    private final Object pressed;

    /**
     * Arguments go as alert, pressed array, then the clicked dialog and button index; every click
     * passes the same array reference stored in the field.
     */
    private final void dispatch(DialogInterface dialog, int which) {
        ((MuPDFActivity$1) this.owner).lambda1((MuPDFAlert) this.alert, (MuPDFAlert.ButtonPressed[]) this.pressed, dialog, which);
    }

    public MuPDFActivity1Lambda1(Object owner, Object alert, Object pressed) {
        this.owner = owner;
        this.alert = alert;
        this.pressed = pressed;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dispatch(dialog, which);
    }
}
