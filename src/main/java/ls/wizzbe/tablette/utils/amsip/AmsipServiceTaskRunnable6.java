/*
 * Wraps a call to serviceTask6 on an AmsipService as a Runnable; the target type is checked only
 * when run executes.
 */
package ls.wizzbe.tablette.utils.amsip;

final class AmsipServiceTaskRunnable6 implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService) target).serviceTask6();
	}

	public AmsipServiceTaskRunnable6(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
