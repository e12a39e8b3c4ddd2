/*
 * Lets the network receiver's stopLayerOnNetworkLostTask run wherever a Runnable is accepted; a
 * wrong target type fails with ClassCastException only when run executes.
 */
package ls.wizzbe.tablette.utils.amsip;

/**
 * Runs stopLayerOnNetworkLostTask; target must be a NetworkBroadcastReceiver.
 */
final class NetworkTaskRunnable2 implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService.NetworkBroadcastReceiver) target).stopLayerOnNetworkLostTask();
	}

	public NetworkTaskRunnable2(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
