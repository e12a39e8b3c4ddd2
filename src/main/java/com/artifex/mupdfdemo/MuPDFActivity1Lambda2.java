/*
 * Cancel listener that passes the captured MuPDFAlert and the cancelled dialog to lambda2 on its
 * MuPDFActivity$1 owner.
 */
package com.artifex.mupdfdemo;

import android.content.DialogInterface;

final class MuPDFActivity1Lambda2 implements DialogInterface.OnCancelListener {
    private final Object owner;
    private final Object alert;

    /**
     * Owner and alert are cast on each cancel, so a wrong type shows up as ClassCastException only
     * when the dialog is cancelled.
     */
    private final void dispatch(DialogInterface dialog) {
        ((MuPDFActivity$1) this.owner).lambda2((MuPDFAlert) this.alert, dialog);
    }

    public MuPDFActivity1Lambda2(Object owner, Object alert) {
        this.owner = owner;
        this.alert = alert;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dispatch(dialog);
    }
}
