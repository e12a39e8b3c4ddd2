package com.artifex.mupdfdemo;

import android.content.DialogInterface;

/**
 * Cancel listener that forwards to the owning SearchTask's onProgressCancel; the owner must be a
 * SearchTask.
 */
final class SearchTaskLambda1 implements DialogInterface.OnCancelListener {
    private final Object owner;

    private final void dispatch(DialogInterface dialog) {
        ((SearchTask) this.owner).onProgressCancel(dialog);
    }

    public SearchTaskLambda1(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dispatch(dialog);
    }
}
