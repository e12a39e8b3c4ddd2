package com.artifex.mupdfdemo;

import android.view.View;

/**
 * Running this calls notifySettle on the owning ReaderView with the view captured at construction.
 */
final class ReaderViewLambda1 implements Runnable {
    private final Object owner;
    private final Object view;

    private final void dispatch() {
        ((ReaderView) this.owner).notifySettle((View) this.view);
    }

    public ReaderViewLambda1(Object owner, Object view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
