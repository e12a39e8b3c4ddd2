package com.artifex.mupdfdemo;

import android.view.View;

/**
 * Running this calls notifyUnsettle on the owning ReaderView with the view captured at construction.
 */
final class ReaderViewLambda2 implements Runnable {
    private final Object owner;
    private final Object view;

    private final void dispatch() {
        ((ReaderView) this.owner).notifyUnsettle((View) this.view);
    }

    public ReaderViewLambda2(Object owner, Object view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
