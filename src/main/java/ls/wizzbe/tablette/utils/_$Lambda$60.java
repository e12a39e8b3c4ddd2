/*
 * Runnable without fields that calls MessageDispatcher.dismissServerDetectProgress each time it
 * runs.
 */
package ls.wizzbe.tablette.utils;

final class _$Lambda$60 implements Runnable {
    private final void dispatch() {
        MessageDispatcher.dismissServerDetectProgress();
    }

    public _$Lambda$60() {
    }

    @Override
    public final void run() {
        dispatch();
    }
}
