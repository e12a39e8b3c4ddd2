/*
 * Runs serviceTaskWithArg14 on an AmsipService with a captured argument; both casts happen only
 * when run executes, and a null argument passes the String cast.
 */
package ls.wizzbe.tablette.utils.amsip;

final class AmsipServiceTaskWithArgRunnable14 implements Runnable
{
	private final Object target;
	private final Object argument;

	private final void invokeTarget() {
		((AmsipService) target).serviceTaskWithArg14((String) argument);
	}

	public AmsipServiceTaskWithArgRunnable14(Object target, Object argument) {
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
