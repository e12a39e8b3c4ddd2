/*
 * Runnable that calls lambda1 with no arguments on its owner, which is cast to PageView$2 each
 * time it runs.
 */
package com.artifex.mupdfdemo;

final class PageViewLambda1 implements Runnable {
    private final Object owner;

    private final void dispatch() {
        ((PageView$2) this.owner).lambda1();
    }

    public PageViewLambda1(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
