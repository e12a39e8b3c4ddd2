/*
 * Runnable without fields that calls MessageDispatcher.dismissSavePaintProdFromUi each time it
 * runs.
 */
package ls.wizzbe.tablette.utils;

final class _$Lambda$64 implements Runnable {
    private final void dispatch() {
        MessageDispatcher.dismissSavePaintProdFromUi();
    }

    public _$Lambda$64() {
    }

    @Override
    public final void run() {
        dispatch();
    }
}
