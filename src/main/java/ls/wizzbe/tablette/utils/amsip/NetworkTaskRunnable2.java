package ls.wizzbe.tablette.utils.amsip;

/**
 * Runs networkTask2; target must be a NetworkBroadcastReceiver.
 */
final class NetworkTaskRunnable2 implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService.NetworkBroadcastReceiver) target).networkTask2();
	}

	public NetworkTaskRunnable2(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
