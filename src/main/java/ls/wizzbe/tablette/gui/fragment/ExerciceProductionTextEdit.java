/*
 * Lets the user edit the text production of the selected exercise. onResume loads its content into
 * the EditText through LoadRtfTask while a progress bar shows. onPause and onDestroy call
 * saveProcess, which writes the text as HTML into the ProductionVO. Exercises whose
 * getIsDocument() is 1 are read-only and never saved, and F6 or F2 protocol exercises are not
 * saved either.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ProductionVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.ExerciceProtocolEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.tasks.LoadRtfTask;
import ls.wizzbe.tablette.utils.ErrorHandler;

public class ExerciceProductionTextEdit extends Fragment {

	private EditText edProduction;

	private ProgressBar loadContentPrgB;

	private Activity mActivity;

	private ExerciceVO currentExerciceVO;

	public ProductionVO getProduction() {
		return production;
	}

	/**
	 * Created in onCreateView, so getProduction returns null before the view exists.
	 */
	private ProductionVO production;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mActivity = activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.ClassCastException, PlaceLogEnum.Gui, activity, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_exercice_production_texte, container, false);

		edProduction = (EditText) view.findViewById(R.id.exercice_production_text_edit);
		loadContentPrgB = (ProgressBar) view.findViewById(R.id.exercice_production_progressbar);

		production = new ProductionVO(view.getContext(), AppData.getSelectedExercice());

		AppData.setExerciceProductionTextEdit(this);
		this.currentExerciceVO = AppData.getSelectedExercice();

		if (currentExerciceVO.getIsDocument() == 1) {
			// With no key listener the EditText rejects typing, which keeps document exercises
			// read-only.
			edProduction.setKeyListener(null);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (AppData.getExerciceActivity() != null) {
			// Passes false to setBackBtDisable once the activity exists, skipping it when AppData
			// holds no ExerciceActivity.
			AppData.getExerciceActivity().setBackBtDisable(false);
		}
	}

	@Override
	public void onDestroy() {
		saveProcess();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Saving here as well as in onDestroy stores the text every time the fragment leaves the
		// foreground.
		saveProcess();
		super.onPause();
	}

	@Override
	public void onResume() {

		// The view is null until onCreateView has run, and then no load is started.
		if (edProduction != null) {
			try {
				loadContentPrgB.setVisibility(View.VISIBLE);
				new LoadRtfTask(mActivity, edProduction, this.production, loadContentPrgB).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}

	public void saveProcess() {
		if (edProduction != null) {
			if (currentExerciceVO.getIsDocument() != 1) {

				boolean allowTextSave = true;

				if (currentExerciceVO.getProtocol() != null) {
					// allowTextSave becomes false for protocol F6 or F2. A null protocol leaves it
					// true.
					allowTextSave &= !((currentExerciceVO.getProtocol() == ExerciceProtocolEnum.F6) || (currentExerciceVO.getProtocol() == ExerciceProtocolEnum.F2));
				}

				// Empty HTML is skipped, so an empty editor never replaces the stored HTML.
				if (!Html.toHtml(edProduction.getText()).equalsIgnoreCase("") && allowTextSave)
					production.setHtml(Html.toHtml(edProduction.getText()));

			}
		}
	}

}
