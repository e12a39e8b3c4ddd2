/*
 * Runnable that calls lambda1 with no arguments on its owner, which is cast to MuPDFReflowView$1
 * each time it runs.
 */
package com.artifex.mupdfdemo;

final class MuPDFReflowViewLambda1 implements Runnable {
    private final Object owner;

    private final void dispatch() {
        ((MuPDFReflowView$1) this.owner).lambda1();
    }

    public MuPDFReflowViewLambda1(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
