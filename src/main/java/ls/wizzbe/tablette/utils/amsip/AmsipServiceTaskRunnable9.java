/*
 * Wraps a call to serviceTask9 on an AmsipService as a Runnable; the target type is checked only
 * when run executes.
 */
package ls.wizzbe.tablette.utils.amsip;

final class AmsipServiceTaskRunnable9 implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService) target).serviceTask9();
	}

	public AmsipServiceTaskRunnable9(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
