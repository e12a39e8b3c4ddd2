/*
 * Runnable without fields that calls MessageDispatcher.dismissSendProdProgress each time it runs.
 */
package ls.wizzbe.tablette.utils;

final class _$Lambda$59 implements Runnable {
    private final void dispatch() {
        MessageDispatcher.dismissSendProdProgress();
    }

    public _$Lambda$59() {
    }

    @Override
    public final void run() {
        dispatch();
    }
}
