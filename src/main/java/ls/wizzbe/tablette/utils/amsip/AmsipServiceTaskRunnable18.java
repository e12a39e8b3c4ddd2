package ls.wizzbe.tablette.utils.amsip;

/**
 * Calls the static serviceTask18, so no target is held.
 */
final class AmsipServiceTaskRunnable18 implements Runnable
{
	private final void invokeTarget() {
		AmsipService.serviceTask18();
	}

	public AmsipServiceTaskRunnable18() {
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
