/*
 * Shows a picture for the selected exercise in a ScaleImageView: its Image document if present,
 * else its Document-type file, else a built-in audio drawable. While onStart loads, the exercise
 * activity's back button is disabled through showProgress, and each branch of onStart and setDoc
 * re-enables it once loading ends or fails.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.component.ScaleImageView;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.RessourcesUtils;

public class ExerciceImageViewerFragment extends Fragment {

	/**
	 * Assigned in onCreateView; onStart and setDoc use it, so they rely on Android having created
	 * the view first.
	 */
	private ScaleImageView imageView;

	/**
	 * Passing true disables the back button and false enables it; does nothing when AppData has no
	 * exercise activity registered.
	 */
	private void showProgress(boolean show) {
		if (AppData.getExerciceActivity() != null) {

			AppData.getExerciceActivity().setBackBtDisable(show);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.view_exercice_imageviewer, container, false);

		imageView = (ScaleImageView) view.findViewById(R.id.exercice_image_viewer);

		return view;
	}

	@Override
	public void onStart() {

		super.onStart();
		showProgress(true);

		try {
			// An Image document wins over a Document-type one; the latter is looked up only when
			// no Image exists.
			DocumentVO visualDoc = AppData.getSelectedExercice().getDocument(DocumentVO.DocType.Image);

			if (visualDoc != null) {

				setDoc(new File(visualDoc.getFilePath(getActivity())));

			} else {

				DocumentVO docDoc = AppData.getSelectedExercice().getDocument(DocumentVO.DocType.Document);

				if (docDoc != null) {
					setDoc(new File(docDoc.getFilePath(getActivity())));
				} else {
					// With no visual file, a fixed drawable is shown, scaled down to fit but never
					// enlarged, and loading ends at once.
					imageView.setImageResource(R.drawable.image_audio);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					showProgress(false);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.M,
										ExceptionLogEnum.Exception,
										PlaceLogEnum.Gui,
										imageView.getContext(),
										e);
			showProgress(false);
		}

	}

	/**
	 * Decodes the file through RessourcesUtils.decodeFile; if decoding throws, the error is shown
	 * and the previous image stays. showProgress(false) runs in both cases.
	 */
	public void setDoc(File doc) {

		try {
			imageView.setImageBitmap(RessourcesUtils.decodeFile(doc));
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.M,
										ExceptionLogEnum.Exception,
										PlaceLogEnum.Gui,
										imageView.getContext(),
										e);

		}

		showProgress(false);

	}
}
