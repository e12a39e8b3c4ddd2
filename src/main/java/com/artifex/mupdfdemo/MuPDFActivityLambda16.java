/*
 * Runnable that calls lambda16 with no arguments on its owner, which is cast to MuPDFActivity each
 * time it runs.
 */
package com.artifex.mupdfdemo;

final class MuPDFActivityLambda16 implements Runnable {
    private final Object owner;

    private final void dispatch() {
        ((MuPDFActivity) this.owner).lambda16();
    }

    public MuPDFActivityLambda16(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
