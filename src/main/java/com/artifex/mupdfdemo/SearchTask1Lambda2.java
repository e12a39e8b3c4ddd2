/*
 * Runnable that calls the static SearchTask$1.lambda2 with the captured ProgressDialogX and
 * progress value, both fixed at construction.
 */
package com.artifex.mupdfdemo;

final class SearchTask1Lambda2 implements Runnable {
    private final int progress;
    private final Object dialog;

    private final void dispatch() {
        SearchTask$1.lambda2((ProgressDialogX) this.dialog, this.progress);
    }

    /**
     * The constructor takes progress before dialog, but the call passes dialog first.
     */
    public SearchTask1Lambda2(int progress, Object dialog) {
        this.progress = progress;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
