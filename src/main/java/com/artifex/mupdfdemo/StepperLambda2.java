/*
 * Runnable that calls lambda2 with no arguments on its owner, which is cast to Stepper each time
 * it runs.
 */
package com.artifex.mupdfdemo;

final class StepperLambda2 implements Runnable {
    private final Object owner;

    private final void dispatch() {
        ((Stepper) this.owner).lambda2();
    }

    public StepperLambda2(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
