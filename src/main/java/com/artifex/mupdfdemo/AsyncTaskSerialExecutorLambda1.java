/*
 * Runnable that, when run, hands the task captured at construction to lambda1 on its owning
 * AsyncTask.SerialExecutor.
 */
package com.artifex.mupdfdemo;

final class AsyncTaskSerialExecutorLambda1 implements Runnable {
    private final Object owner;
    private final Object task;

    /**
     * Both fields are cast on every run, so an owner or task of the wrong type fails with
     * ClassCastException then, not at construction.
     */
    private final void dispatch() {
        ((AsyncTask.SerialExecutor) this.owner).lambda1((Runnable) this.task);
    }

    public AsyncTaskSerialExecutorLambda1(Object owner, Object task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
