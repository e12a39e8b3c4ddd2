package ls.wizzbe.tablette.utils.amsip;

/**
 * Calls the static scheduleUiThreadTask, so no target is held.
 */
final class AmsipServiceTaskRunnable17 implements Runnable
{
	private final void invokeTarget() {
		AmsipService.scheduleUiThreadTask();
	}

	public AmsipServiceTaskRunnable17() {
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
