/*
 * Lets the network receiver's stopLayerOnDisconnectTask run wherever a Runnable is accepted; a
 * wrong target type fails with ClassCastException only when run executes.
 */
package ls.wizzbe.tablette.utils.amsip;

/**
 * Runs stopLayerOnDisconnectTask; target must be a NetworkBroadcastReceiver.
 */
final class NetworkTaskRunnable5 implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService.NetworkBroadcastReceiver) target).stopLayerOnDisconnectTask();
	}

	public NetworkTaskRunnable5(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
