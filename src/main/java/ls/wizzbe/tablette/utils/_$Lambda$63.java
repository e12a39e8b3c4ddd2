/*
 * Runnable without fields that calls MessageDispatcher.showSavePaintProdProgress each time it
 * runs.
 */
package ls.wizzbe.tablette.utils;

final class _$Lambda$63 implements Runnable {
    private final void dispatch() {
        MessageDispatcher.showSavePaintProdProgress();
    }

    public _$Lambda$63() {
    }

    @Override
    public final void run() {
        dispatch();
    }
}
