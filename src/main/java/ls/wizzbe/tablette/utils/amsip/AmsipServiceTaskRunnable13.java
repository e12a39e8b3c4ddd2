/*
 * Wraps a call to serviceTask13 on an AmsipService as a Runnable; the target type is checked only
 * when run executes.
 */
package ls.wizzbe.tablette.utils.amsip;

final class AmsipServiceTaskRunnable13 implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService) target).serviceTask13();
	}

	public AmsipServiceTaskRunnable13(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
