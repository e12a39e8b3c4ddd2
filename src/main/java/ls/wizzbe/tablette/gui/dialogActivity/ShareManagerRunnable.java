/*
 * When run, calls the no-argument method
 * _lambda$_ls_wizzbe_tablette_gui_dialogActivity_ShareManagerActivity_lambda$2 on the
 * ShareManagerActivity given to the constructor.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

final class ShareManagerRunnable implements java.lang.Runnable {

	private final void handleRun() {
		((ShareManagerActivity) this.activity)
				._lambda$_ls_wizzbe_tablette_gui_dialogActivity_ShareManagerActivity_lambda$2();
	}

	public ShareManagerRunnable(Object activity) {
		this.activity = activity;
	}

	private final Object activity;

	@Override
	public final void run() {
		this.handleRun();
	}

}
