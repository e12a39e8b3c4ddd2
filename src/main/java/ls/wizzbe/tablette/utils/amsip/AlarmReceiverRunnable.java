/*
 * Lets the alarm receiver's refreshRegistrationTask run wherever a Runnable is accepted; a wrong
 * target type fails with ClassCastException only when run executes.
 */
package ls.wizzbe.tablette.utils.amsip;

/**
 * Runs refreshRegistrationTask; target must be an AmsipAlarmBroadcastReceiver.
 */
final class AlarmReceiverRunnable implements Runnable
{
	private final Object target;

	private final void invokeTarget() {
		((AmsipService.AmsipAlarmBroadcastReceiver) target).refreshRegistrationTask();
	}

	public AlarmReceiverRunnable(Object target) {
		this.target = target;
	}

	@Override
	public final void run() {
		invokeTarget();
	}
}
