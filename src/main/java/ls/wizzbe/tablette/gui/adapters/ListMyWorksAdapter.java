/*
 * Lists ProdEvalVO entries with production date, exercise name, note, evaluation comment,
 * evaluation date and an evaluation icon, reusing row views through a ViewHolder kept in each
 * view's tag. Each row's share button opens ShareManagerActivity with the production and its
 * exercise. The show-production button opens the exercise when it is downloaded, or starts a
 * DownloadExerciceTask when online with no other download running. Shared settings also shape each
 * row: the selected discipline decides whether the discipline column shows, and disconnected mode
 * hides both buttons. onShowProdClick reads the row from the fragment's listProdEvalVOs, so a
 * position is expected to index that list and this adapter's list alike.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DisciplineVO;
import ls.wizzbe.tablette.bo.ProdEvalVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.enumObjects.EvalStateEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.gui.dialogActivity.ShareManagerActivity;
import ls.wizzbe.tablette.gui.fragment.ExerciceMyWorksFragment;
import ls.wizzbe.tablette.tasks.DownloadExerciceTask;
import ls.wizzbe.tablette.utils.RessourcesUtils;

/**
 * List My Works
 * 
 */

public class ListMyWorksAdapter extends BaseAdapter {

	/**
	 * The activity this adapter was built for; onShareClick starts its screen from the clicked view.
	 */
	private final Activity activity;
	private final List<ProdEvalVO> list;
	private final Drawable[] listImageOfRancking;
    private final ExerciceMyWorksFragment exerciceMyWorksFragment;

	public ListMyWorksAdapter(Activity activity, List<ProdEvalVO> list, ExerciceMyWorksFragment exerciceMyWorksFragment) {
		this.activity = activity;
		this.list = list;
        this.exerciceMyWorksFragment = exerciceMyWorksFragment;

        // Four drawables are loaded once here so getView does not reload them for every row;
        // getView picks one by eval state key.
        listImageOfRancking = new Drawable[4];

		listImageOfRancking[0] = activity.getResources().getDrawable(R.drawable.note_plus);
		listImageOfRancking[1] = activity.getResources().getDrawable(R.drawable.note_egal);
		listImageOfRancking[2] = activity.getResources().getDrawable(R.drawable.note_moins);
		listImageOfRancking[3] = activity.getResources().getDrawable(R.drawable.note_no_evaluate);

	}

	/**
	 * Click sur le bouton partage
	 *
	 * @param prodEvalVO
	 */
	static void onShareClick(ProdEvalVO prodEvalVO, View view) {

		// The exercise and the production are handed to ShareManagerActivity through static
		// setters before it starts; getView shows this button only for downloaded exercises.
		ShareManagerActivity.setSelectedExercice(prodEvalVO.getExerciceVO());
		ShareManagerActivity.setProdEvalVO(prodEvalVO);
		view.getContext().startActivity(new Intent(view.getContext(), ShareManagerActivity.class));
	}

	private class ViewHolder {
		TextView txtDateProd;
		TextView txtDocumentExercice;
		TextView txtRanking;
		TextView labelDiscipline;
		TextView txtDiscipline;
		TextView txtComments;
		TextView txtDateEval;
		ImageButton btShare;
		ImageButton btShowProd;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();
		ViewHolder holder;

		// A null convertView means a new row is inflated and its views looked up once. Otherwise
		// the recycled row's holder is reused, and every field below must be reset because it may
		// still show another production.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_exercices_my_works_content_list_view, null);

			// Creates a ViewHolder and stores references to the child views.
			holder = new ViewHolder();

			holder.txtDateProd = (TextView) convertView.findViewById(R.id.exercices_my_works_columns_list_date_prod);
			holder.txtDocumentExercice = (TextView) convertView.findViewById(R.id.exercices_my_works_columns_list_document_exercice);
			holder.txtRanking = (TextView) convertView.findViewById(R.id.exercices_my_works_columns_list_ranking);
			holder.txtDiscipline = (TextView) convertView.findViewById(R.id.exercices_my_works_columns_list_discipline);
			holder.labelDiscipline = (TextView) convertView.findViewById(R.id.exercices_my_works_columns_list_discipline_label);
			holder.txtComments = (TextView) convertView.findViewById(R.id.exercices_my_works_columns_list_comments);
			holder.txtDateEval = (TextView) convertView.findViewById(R.id.exercices_my_works_columns_list_date_eval);
			holder.btShare = (ImageButton) convertView.findViewById(R.id.exercices_my_works_share_button);
			holder.btShowProd = (ImageButton) convertView.findViewById(R.id.exercices_my_works_show_prod_button);

			convertView.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}

		final ProdEvalVO prodEvalVO = list.get(position);

		holder.txtDateProd.setText(RessourcesUtils.getFormatedDate(prodEvalVO.getDate(), "", true));
		// A label equal to the text "null", in any letter case, is shown as empty text.
		if (prodEvalVO.getExerciceVO().getLib().equalsIgnoreCase("null")) {
			holder.txtDocumentExercice.setText("");
		} else {
			holder.txtDocumentExercice.setText(prodEvalVO.getExerciceVO().getLib());
		}
		holder.txtRanking.setText(String.valueOf(prodEvalVO.getNote()));
		holder.txtComments.setText(prodEvalVO.getEvaluationComment());
		holder.txtDateEval.setText(RessourcesUtils.getFormatedDate(prodEvalVO.getEvaluationDate(), "", true));

		if (prodEvalVO.getEvalStateEnum() != null) {

			if ((prodEvalVO.getEvalStateEnum() != EvalStateEnum.EvalStateTodo) && (prodEvalVO.getEvalStateEnum() != EvalStateEnum.EvalStateUnknown)) {
				holder.txtComments.setCompoundDrawablesRelativeWithIntrinsicBounds(listImageOfRancking[prodEvalVO.getEvalStateEnum().getKey() - 1], null, null, null);
			} else {
				holder.txtComments.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
			}
		} else {
			holder.txtComments.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
		}

		// Verifie their exercises are downloaded to know which logo to use
		if (prodEvalVO.getExerciceVO().isDownloaded(activity)) {
			// Share is offered only for downloaded exercises, while the show button stays: blue
			// when the exercise is downloaded, gray when it is not.
			holder.btShare.setVisibility(View.VISIBLE);
			holder.btShowProd.setImageResource(R.drawable.ic_show_prod_blue);
		} else {
			holder.btShare.setVisibility(View.GONE);
			holder.btShowProd.setImageResource(R.drawable.ic_show_prod_gray);
		}

		// Listeners are set again on each bind so a recycled row acts on its current production
		// and position.
		holder.btShare.setOnClickListener(view -> onShareClick(prodEvalVO, view));
		holder.btShowProd.setOnClickListener(view -> onShowProdClick(prodEvalVO, position, view));

		// Display the discipline only when no specific discipline is selected
		if (prodEvalVO.getExerciceVO().getDiscipline() != null && prodEvalVO.getExerciceVO().getDiscipline().getNom() != null
				&& (DisciplineVO.getSelectedDiscipline() == null || DisciplineVO.getSelectedDiscipline().getId() == 0)) {
			// Reached when the exercise has a named discipline and either no discipline is
			// selected or the selected one has id 0; otherwise the label and the value are both
			// hidden.
			holder.labelDiscipline.setVisibility(View.VISIBLE);
			holder.txtDiscipline.setVisibility(View.VISIBLE);
			holder.txtDiscipline.setText(prodEvalVO.getExerciceVO().getDiscipline().getNom());
		} else {
			holder.labelDiscipline.setVisibility(View.GONE);
			holder.txtDiscipline.setVisibility(View.GONE);
		}

		// This step runs last and, in disconnected mode, hides both buttons whatever the download
		// check chose; when connected, share keeps that check's visibility.
		if (ServerVO.getInstance().isDisconnectedMode()) {
			holder.btShare.setVisibility(View.GONE);
			holder.btShowProd.setVisibility(View.GONE);
		} else {
			holder.btShowProd.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Click on the show production button in the row.
	 *
	 * @param prodEvalVO
	 *            The object prod eval VO from where comes from the list.
	 * @param rowPosition
	 *            The position of the row that is clicked.
	 * @param view
	 */
	void onShowProdClick(ProdEvalVO prodEvalVO, int rowPosition, View view) {

		// Sets the production to show.
		AppData.setSelectedProd(prodEvalVO);

		// If the activity has been downloaded we can launch it
		// directly, if not download it before opening it.
		if (!exerciceMyWorksFragment.listProdEvalVOs.get(rowPosition).getExerciceVO().isDownloaded(activity)) {
			// A missing exercise is fetched only when online and no other download is running;
			// otherwise the click stops after storing the selected production.
			if (RessourcesUtils.isOnline(activity) && !AppData.isDownloadInProgress()) {
				// The flag is set before the task starts so that later clicks here, and the
				// FileContentAdapter buttons, see a download in progress.
				AppData.setDownloadInProgress(true);
				// Dowload and lauch activity
				new DownloadExerciceTask(exerciceMyWorksFragment, view, exerciceMyWorksFragment.listProdEvalVOs.get(rowPosition).getExerciceVO(), activity, 0, true,
                        exerciceMyWorksFragment.listProdEvalVOs.get(rowPosition)).execute((Void) null);
			}
		} else {
			// A downloaded exercise becomes the selected one and opens through the activity, which
			// must be an ExercicesActivity for the cast below.
			AppData.setSelectedExercice(exerciceMyWorksFragment.listProdEvalVOs.get(rowPosition).getExerciceVO());
			((ExercicesActivity) activity).LaunchExOrDoc(0, exerciceMyWorksFragment.listProdEvalVOs.get(rowPosition).getExerciceVO(), true);
		}

	}
}
