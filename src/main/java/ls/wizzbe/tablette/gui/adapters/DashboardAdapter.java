/*
 * Fills the student dashboard grid with nine tiles, driven by two parallel arrays of label and
 * icon resource ids indexed by grid position. getView binds each tile through a DashboardHolder,
 * picks an enabled or disabled icon from the static enable flags, hides tiles that do not apply,
 * and shows a count badge from AppData lists. A tap starts a background thread that, for the
 * network tile, first checks SMB availability and download state. It then launches
 * ExercicesActivity with a "selected_univers" number that loadUnivers maps from the grid position.
 * The holder field is shared state that getView sets before its helpers read it.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.gui.adapters.holder.DashboardHolder;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;
import ls.wizzbe.tablette.utils.samba.SmbFunction;

public class DashboardAdapter extends BaseAdapter {

	/**
	 * These flags are static, so one setter call affects every instance; a change shows on the
	 * next getView of the tile.
	 */
	private static boolean enableManuels = true;
	private static boolean enableApps = true;
	private static boolean enableEvals = true;
	private static boolean enableNetwork = true;
	private static boolean enableMyDocuments = true;
	/**
	 * Position 2 holds 0 in both arrays, which makes it an empty, invisible spacer tile in
	 * getView.
	 */
	private final int[] arrayUniversNameIdRessources = { R.string.dashboard_student_space_today,
			R.string.dashboard_student_space_network, 0, R.string.dashboard_student_space_mediatheque,
			R.string.dashboard_student_space_apps, R.string.dashboard_student_space_manuels,
			R.string.dashboard_student_space_medias, R.string.dashboard_student_space_exercices,
			R.string.dashboard_student_space_my_works};
	private final int[] arrayUniversPitcureIdRessources = { R.drawable.ic_today, R.drawable.ic_network, 0,
			R.drawable.ic_mydocuments, R.drawable.ic_apps, R.drawable.ic_manuel, R.drawable.ic_doc, R.drawable.ic_exo,
			R.drawable.ic_eval};
	/**
	 * Holder of the view being bound; setButtonImageByScreenDensity and setCountTextViewSize read
	 * it, so getView must assign it first.
	 */
	private DashboardHolder holder = null;
	private final DashboardActivity dashboardActivity;
	private final LayoutInflater inflater;

	public DashboardAdapter(DashboardActivity dashboardActivity) {
		this.dashboardActivity = dashboardActivity;
		inflater = LayoutInflater.from(dashboardActivity);
	}

	@Override
	public int getCount() {
		return arrayUniversNameIdRessources.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			view = inflater.inflate(R.layout.adapter_dashboard, null);
			holder = DashboardHolder.create(view);
			view.setTag(holder);
		} else {
			holder = (DashboardHolder) view.getTag();
		}

		int nameResId = arrayUniversNameIdRessources[position];

		// A zero id in either array means a spacer: it is still filled with tile 0's label and
		// icon so the layout has content, then made invisible.
		if (arrayUniversPitcureIdRessources[position] != 0 && nameResId != 0) {
			setButtonImageByScreenDensity(position);

			holder.tvUniversName.setText(this.dashboardActivity.getString(nameResId));
			// Set VISIBLE every time because a recycled view may have been hidden when it showed
			// another position.
			view.setVisibility(View.VISIBLE);

			// The network univers is hidden when no UNC folder can be reached
			if (position == 1) {
				if (ServerVO.getInstance().isOnCloud()) {
					view.setVisibility(View.INVISIBLE);
				}
				// Any one condition hides the tile: cloud mode, no reachable UNC folder, or a user
				// UNC link that is empty but not null; a null link with the folder available stays
				// visible.
				if (!ServerVO.getInstance().isUncFolderAvailable()) {
					view.setVisibility(View.INVISIBLE);
				} else if (AppData.getConnectedUserVo().getLienUnc() != null
						&& AppData.getConnectedUserVo().getLienUnc().equalsIgnoreCase("")) {
					view.setVisibility(View.INVISIBLE);
				}

			}
		} else {
			RessourcesUtils.setButtonImageByScreenDensity(this.dashboardActivity,
					arrayUniversPitcureIdRessources[0], holder.btUnivers, null);
			holder.tvUniversName.setText(this.dashboardActivity.getString(arrayUniversNameIdRessources[0]));
			view.setVisibility(View.INVISIBLE);
		}

		// Keeps three rows within the parent's height, for example a 900 pixel parent gives tiles
		// at least 300 pixels high.
		view.setMinimumHeight(parent.getHeight() / 3);

		holder.btUnivers.setOnClickListener(v -> onUniversClick(position, v));

		// The badge is hidden by default; only the cases below show it, so positions 1, 3 and 8
		// never show a count.
		holder.tvCountContent.setVisibility(View.GONE);

		setCountTextViewSize();

		switch (position) {
			case 0:

				if (AppData.getToday().size() > 0) {
					holder.tvCountContent.setText(String.valueOf(AppData.getToday().size()));
					holder.tvCountContent.setVisibility(View.VISIBLE);
				}

				break;
			case 4:

				// Reloads the device's apps on every bind of this tile so the count below is
				// current.
				AppData.getConnectedUserVo().loadAllAppsOfDevice(this.dashboardActivity);

				if (AppData.getApplications().size() > 0) {
					holder.tvCountContent.setText(String.valueOf(AppData.getApplications().size()));
					holder.tvCountContent.setVisibility(View.VISIBLE);
				} else {
					holder.tvCountContent.setText(String.valueOf(1));
					holder.tvCountContent.setVisibility(View.VISIBLE);
				}

				break;
			case 5:

				if (AppData.getManuels().size() > 0) {
					holder.tvCountContent.setText(String.valueOf(AppData.getManuels().size()));
					holder.tvCountContent.setVisibility(View.VISIBLE);
				}

				break;
			case 6:

				if (AppData.getDocuments().size() > 0) {
					holder.tvCountContent.setText(String.valueOf(AppData.getDocuments().size()));
					holder.tvCountContent.setVisibility(View.VISIBLE);
				}

				break;
			case 7:

				if (AppData.getExercices().size() > 0) {
					holder.tvCountContent.setText(String.valueOf(AppData.getExercices().size()));
					holder.tvCountContent.setVisibility(View.VISIBLE);
				}

				break;
			default:
				break;
		}

		return view;
	}

	void onUniversClick(int indexUnivers, View view) {
		// openUnivers runs off the UI thread, so the SMB check does not block the grid.
		new Thread(() -> openUnivers(indexUnivers)).start();
	}

	void openUnivers(int indexUnivers) {

		if (indexUnivers == 1) {

			if (!AppData.isDownloadInProgress()) {
				// 1 means reachable and opens the tile, 0 shows an SMB connection error, -1 shows
				// the unavailable message; any other value does nothing.
				int availabiltyResult = SmbFunction.checkNetWorkUniversAvailability(this.dashboardActivity);

				if (availabiltyResult == 1) {
					loadUnivers(indexUnivers);
				} else if (availabiltyResult == 0) {
					MessageDispatcher.showSmbConnectionFailed(this.dashboardActivity);

				} else if (availabiltyResult == -1) {
					MessageDispatcher.showNetworUniversUnavailable(this.dashboardActivity);
				}
			} else {
				// The network tile cannot open while a download is in progress.
				MessageDispatcher.showAlertDownloadInProgress(this.dashboardActivity);
			}
		} else {
			loadUnivers(indexUnivers);
		}
	}

	private void loadUnivers(int indexUnivers) {
		Intent universIntent = new Intent(this.dashboardActivity, ExercicesActivity.class);

		Bundle universBundle = new Bundle();

		// Grid position differs from the univers number ExercicesActivity receives, for example
		// position 1 sends 7 and position 3 sends 1; unmatched positions start the activity with
		// an empty bundle.
		switch (indexUnivers) {
			case 0:
				universBundle.putInt("selected_univers", 0);
				break;
			case 1:
				universBundle.putInt("selected_univers", 7);
				break;
			case 3:
				universBundle.putInt("selected_univers", 1);
				break;
			case 4:
				universBundle.putInt("selected_univers", 2);
				break;
			case 5:
				universBundle.putInt("selected_univers", 3);
				break;
			case 6:
				universBundle.putInt("selected_univers", 4);
				break;
			case 7:
				universBundle.putInt("selected_univers", 5);
				break;
			case 8:
				universBundle.putInt("selected_univers", 6);
				break;
			default:
				break;
		}

		universIntent.putExtras(universBundle);
		this.dashboardActivity.startActivity(universIntent);
	}

	private void setButtonImageByScreenDensity(int position) {
		// Each disabled tile gets its own greyed icon and a button that cannot be clicked; the
		// evaluation tile is also disabled in disconnected server mode.
		if (position == 4 && !enableApps) {
			RessourcesUtils.setButtonImageByScreenDensity(this.dashboardActivity, R.drawable.ic_apps_disabled,
					holder.btUnivers, null);
			holder.btUnivers.setEnabled(false);
		} else if (position == 5 && !enableManuels) {
			RessourcesUtils.setButtonImageByScreenDensity(this.dashboardActivity, R.drawable.ic_manuel_disabled,
					holder.btUnivers, null);
			holder.btUnivers.setEnabled(false);
		} else if (position == 1 && !enableNetwork) {
			RessourcesUtils.setButtonImageByScreenDensity(this.dashboardActivity, R.drawable.ic_network_disabled,
					holder.btUnivers, null);
			holder.btUnivers.setEnabled(false);
		} else if (position == 8 && (!enableEvals || ServerVO.getInstance().isDisconnectedMode())) {
			RessourcesUtils.setButtonImageByScreenDensity(this.dashboardActivity, R.drawable.ic_eval_disabled,
					holder.btUnivers, null);
			holder.btUnivers.setEnabled(false);
		} else if (position == 3 && !enableMyDocuments) {
			RessourcesUtils.setButtonImageByScreenDensity(this.dashboardActivity, R.drawable.ic_mydocuments_disabled,
					holder.btUnivers, null);
			holder.btUnivers.setEnabled(false);
		} else {
			RessourcesUtils.setButtonImageByScreenDensity(this.dashboardActivity,
					arrayUniversPitcureIdRessources[position], holder.btUnivers, null);
			holder.btUnivers.setEnabled(true);
		}
	}

	private void setCountTextViewSize() {
		// Measuring with 0 (unspecified) specs gives the badge's natural size; the smaller side is
		// then raised to the larger one to make it square, so 30 wide by 20 high becomes 30 by 30.
		this.holder.tvCountContent.measure(0, 0);
		int contentWidth = this.holder.tvCountContent.getMeasuredWidth();
		int contentHeight = this.holder.tvCountContent.getMeasuredHeight();

		if (contentWidth > contentHeight) {
			this.holder.tvCountContent.setHeight(contentWidth);
		} else {
			this.holder.tvCountContent.setWidth(contentHeight);
		}
	}

	public static void setEnableManuels(boolean param) {
		enableManuels = param;
	}

	public static void setEnableApps(boolean param) {
		enableApps = param;
	}

	public static void setEnableEvals(boolean param) {
		enableEvals = param;
	}

	public static void setEnableNetwork(boolean param) {
		enableNetwork = param;
	}

	public static void setEnableMyDocuments(boolean param) {
		enableMyDocuments = param;
	}

}
