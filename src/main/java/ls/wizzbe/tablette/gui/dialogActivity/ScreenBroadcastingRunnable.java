package ls.wizzbe.tablette.gui.dialogActivity;

/**
 * Calls a static handler; keeps no reference to any activity.
 */
final class ScreenBroadcastingRunnable implements java.lang.Runnable {

	private final void handleRun() {
		ScreenBroadcastingActivity
				._lambda$_ls_wizzbe_tablette_gui_dialogActivity_ScreenBroadcastingActivity_lambda$1();
	}

	public ScreenBroadcastingRunnable() {
	}

	@Override
	public final void run() {
		this.handleRun();
	}

}
