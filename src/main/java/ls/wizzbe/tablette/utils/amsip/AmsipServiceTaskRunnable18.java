package ls.wizzbe.tablette.utils.amsip;

/**
 * Calls the static restartRecordingTask, so no target is held.
 */
final class AmsipServiceTaskRunnable18 implements Runnable
{
	private final void invokeTarget() {
		AmsipService.restartRecordingTask();
	}

	public AmsipServiceTaskRunnable18() {
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
