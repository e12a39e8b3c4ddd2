/*
 * Runnable that calls lambda1 with no arguments on its owner, which is cast to Stepper each time
 * it runs.
 */
package com.artifex.mupdfdemo;

final class StepperLambda1 implements Runnable {
    private final Object owner;

    private final void dispatch() {
        ((Stepper) this.owner).lambda1();
    }

    public StepperLambda1(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
