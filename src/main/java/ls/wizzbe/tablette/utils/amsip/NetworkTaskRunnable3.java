/*
 * Lets the network receiver's stopLayerOnNetworkResetTask run wherever a Runnable is accepted; a
 * wrong target type fails with ClassCastException only when run executes.
 */
package ls.wizzbe.tablette.utils.amsip;

/**
 * Runs stopLayerOnNetworkResetTask; target must be a NetworkBroadcastReceiver.
 */
final class NetworkTaskRunnable3 implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService.NetworkBroadcastReceiver) target).stopLayerOnNetworkResetTask();
	}

	public NetworkTaskRunnable3(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
