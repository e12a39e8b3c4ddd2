package com.artifex.mupdfdemo;

/**
 * Running this calls updateCurrentPage on the owner, which must be a MuPDFReaderView.
 */
final class MuPDFReaderViewLambda1 implements Runnable {
    private final Object owner;

    private final void dispatch() {
        ((MuPDFReaderView) this.owner).updateCurrentPage();
    }

    public MuPDFReaderViewLambda1(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
