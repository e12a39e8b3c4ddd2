/*
 * Runnable without fields that calls MessageDispatcher.closeWifiConfig on each run.
 */
package ls.wizzbe.tablette.utils;

final class _$Lambda$61 implements Runnable {
    private final void dispatch() {
        MessageDispatcher.closeWifiConfig();
    }

    public _$Lambda$61() {
    }

    @Override
    public final void run() {
        dispatch();
    }
}
