/*
 * Wraps a call to serviceTask7 on an AmsipService as a Runnable; the target type is checked only
 * when run executes.
 */
package ls.wizzbe.tablette.utils.amsip;

final class AmsipServiceTaskRunnable7 implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService) target).serviceTask7();
	}

	public AmsipServiceTaskRunnable7(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
