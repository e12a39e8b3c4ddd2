/*
 * Runnable without fields that calls MessageDispatcher.closeWifiConfigIfShown each time it runs.
 */
package ls.wizzbe.tablette.utils;

final class _$Lambda$62 implements Runnable {
    private final void dispatch() {
        MessageDispatcher.closeWifiConfigIfShown();
    }

    public _$Lambda$62() {
    }

    @Override
    public final void run() {
        dispatch();
    }
}
