/*
 * Wraps a call to serviceTask16 on an AmsipService as a Runnable; the target type is checked only
 * when run executes.
 */
package ls.wizzbe.tablette.utils.amsip;

final class AmsipServiceTaskRunnable16 implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService) target).serviceTask16();
	}

	public AmsipServiceTaskRunnable16(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
