package ls.wizzbe.tablette.utils.amsip;

/**
 * Runs networkTask3; target must be a NetworkBroadcastReceiver.
 */
final class NetworkTaskRunnable3 implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService.NetworkBroadcastReceiver) target).networkTask3();
	}

	public NetworkTaskRunnable3(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
