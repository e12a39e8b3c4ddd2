/*
 * When run, calls validateSecurityCode on the activity given to the constructor, which is cast to
 * SecuritySettingActivity only at run time.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

final class SecuritySettingRunnable implements java.lang.Runnable {

	private final void handleRun() {
		((SecuritySettingActivity) this.activity)
				.validateSecurityCode();
	}

	public SecuritySettingRunnable(Object activity) {
		this.activity = activity;
	}

	private final Object activity;

	@Override
	public final void run() {
		this.handleRun();
	}

}
