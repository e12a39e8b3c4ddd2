package ls.wizzbe.tablette.gui.dialogActivity;

/**
 * Calls SecuritySettingActivity back on whichever thread runs this; the cast happens only at run
 * time.
 */
final class SecuritySettingRunnable implements java.lang.Runnable {

	private final void handleRun() {
		((SecuritySettingActivity) this.activity)
				._lambda$_ls_wizzbe_tablette_gui_dialogActivity_SecuritySettingActivity_lambda$3();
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
