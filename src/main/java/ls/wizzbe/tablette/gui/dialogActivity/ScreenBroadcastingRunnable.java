/*
 * When run, calls the static ScreenBroadcastingActivity.removeOverlayAndFinish, so instances hold
 * no state and need no activity reference.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

final class ScreenBroadcastingRunnable implements java.lang.Runnable {

	private final void handleRun() {
		ScreenBroadcastingActivity
				.removeOverlayAndFinish();
	}

	public ScreenBroadcastingRunnable() {
	}

	@Override
	public final void run() {
		this.handleRun();
	}

}
