package ls.wizzbe.tablette.utils.amsip;

/**
 * Calls the static serviceTask17, so no target is held.
 */
final class AmsipServiceTaskRunnable17 implements Runnable
{
	private final void invokeTarget() {
		AmsipService.serviceTask17();
	}

	public AmsipServiceTaskRunnable17() {
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
