/*
 * Lets the network receiver's startLayerTask run wherever a Runnable is accepted; a wrong target
 * type fails with ClassCastException only when run executes.
 */
package ls.wizzbe.tablette.utils.amsip;

/**
 * Runs startLayerTask; target must be a NetworkBroadcastReceiver.
 */
final class NetworkTaskRunnable4 implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService.NetworkBroadcastReceiver) target).startLayerTask();
	}

	public NetworkTaskRunnable4(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
