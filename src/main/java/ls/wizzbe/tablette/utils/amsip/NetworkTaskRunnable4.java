package ls.wizzbe.tablette.utils.amsip;

/**
 * Runs networkTask4; target must be a NetworkBroadcastReceiver.
 */
final class NetworkTaskRunnable4 implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService.NetworkBroadcastReceiver) target).networkTask4();
	}

	public NetworkTaskRunnable4(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
