/*
 * Fills the teacher dashboard grid with six tiles from parallel label and icon arrays, reusing the
 * student tile layout through DashboardHolder with no count badge. A tap builds a web address on
 * the selected server host from a path chosen by position and the user's encoded credentials. The
 * address and title are wrapped as an instant web exercise, stored as AppData's selected exercise,
 * and ExerciceActivity is started to show it.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.gui.adapters.holder.DashboardHolder;
import ls.wizzbe.tablette.utils.RessourcesUtils;

public class DashboardTeacherAdapter extends BaseAdapter {

	private final int[] arrayUniversNameIdRessources = { R.string.dashboard_teacher_users,
			R.string.dashboard_teacher_diff, R.string.dashboard_teacher_eval, R.string.dashboard_teacher_mediatheque,
			R.string.dashboard_teacher_supervision, R.string.dashboard_teacher_stats };
	private final int[] arrayUniversPitcureIdRessources = { R.drawable.ic_users, R.drawable.ic_diffuser,
			R.drawable.ic_eval, R.drawable.ic_mediatheque, R.drawable.ic_superviser, R.drawable.ic_statistiques };
	private DashboardHolder holder = null;
	private final Activity mContext;
	private final LayoutInflater inflater;

	public DashboardTeacherAdapter(Activity context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Inflates the layout only when there is no view to recycle; otherwise the holder comes
		// back from the view's tag.
		if (view == null) {
			view = this.inflater.inflate(R.layout.adapter_dashboard, null);
			holder = DashboardHolder.create(view);
			view.setTag(holder);
		} else {
			holder = (DashboardHolder) view.getTag();
		}

		RessourcesUtils.setButtonImageByScreenDensity(this.mContext, arrayUniversPitcureIdRessources[position],
				holder.btUnivers, null);
		holder.tvUniversName.setText(this.mContext.getString(arrayUniversNameIdRessources[position]));
		holder.tvCountContent.setVisibility(View.GONE);
		// The listener is replaced on every bind so a recycled view opens the page for its current
		// position.
		holder.btUnivers.setOnClickListener(v -> onTeacherUniversClick(position, v));

		return view;
	}

	void onTeacherUniversClick(int position, View view) {

		// Starts from the selected host; each case appends a path and sets the title from that
		// tile's label string.
		String webUrl = ServerVO.getInstance().getSelectedHost();
		String epmTitle = null;

		switch (position) {
			case 0:
				webUrl += "/personne/liste_utilisateurs";
				epmTitle = this.mContext.getString(R.string.dashboard_teacher_users);
				break;
			case 1:
				webUrl += "/diffusion/espace_eleve";
				epmTitle = this.mContext.getString(R.string.dashboard_teacher_diff);
				break;
			case 2:
				webUrl += "/evaluation/liste_evaluations";
				epmTitle = this.mContext.getString(R.string.dashboard_teacher_eval);
				break;
			case 3:
				webUrl += "/mediatheque/mediatheques";
				epmTitle = this.mContext.getString(R.string.dashboard_teacher_mediatheque);
				break;
			case 4:
				webUrl += "/supervision_c/supervision";
				epmTitle = this.mContext.getString(R.string.dashboard_teacher_supervision);
				break;
			case 5:
				webUrl += "/statistiques/statistiques_eleves";
				epmTitle = this.mContext.getString(R.string.dashboard_teacher_stats);
				break;
			// An unmatched position leaves the title null and the URL without a path.
			default:
				break;
		}

		// Login and password go through Uri.encode so reserved characters do not break the query,
		// for example position 2 yields the host followed by
		// "/evaluation/liste_evaluations?login=…&pass=…&lang=fra".
		webUrl += "?login=" + Uri.encode(AppData.getConnectedUserVo().getUserLogin()) + "&pass="
				+ Uri.encode(AppData.getConnectedUserVo().getUserPassword()) + "&lang=fra";

		ExerciceVO exercice = ExerciceVO.createInstantWebExo(webUrl, epmTitle);

		// The Intent below carries no extras, so the exercise is handed over only through AppData
		// and must be set before the activity starts.
		AppData.setSelectedExercice(exercice);
		this.mContext.startActivity(new Intent(this.mContext, ExerciceActivity.class));
	}

}
