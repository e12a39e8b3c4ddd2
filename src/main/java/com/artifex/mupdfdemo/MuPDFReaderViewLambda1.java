package com.artifex.mupdfdemo;

/**
 * Running this calls lambda1 on the owner, which must be a MuPDFReaderView.
 */
final class MuPDFReaderViewLambda1 implements Runnable {
    private final Object owner;

    private final void dispatch() {
        ((MuPDFReaderView) this.owner).lambda1();
    }

    public MuPDFReaderViewLambda1(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
