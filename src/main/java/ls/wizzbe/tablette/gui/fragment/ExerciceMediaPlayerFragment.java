/*
 * Builds an exercise screen with an audio player and a companion viewer. onCreateView creates the
 * AudioPlayer bound to the play button, seek bar and two timer labels, shares it and the button
 * through AppData, and picks which fragment fills R.id.fragment_imageviewer. onActivityCreated,
 * which Android calls after onCreateView, then prepares the audio file, and onDestroy releases the
 * player.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.bo.enumObjects.ExerciceProtocolEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.epubReader.EpubFragment;
import ls.wizzbe.tablette.utils.media.AudioPlayer;

public class ExerciceMediaPlayerFragment extends Fragment {

	private AudioPlayer audioPlayer;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The selected exercise must carry an Audio document, since its file path is read without
		// a null check.
		DocumentVO audioDoc = AppData.getSelectedExercice().getDocument(DocumentVO.DocType.Audio);

		audioPlayer.prepareAsynch(audioDoc.getFilePath(getActivity()));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_exercice_mediaplayer, container, false);

		ImageButton playBt = (ImageButton) view.findViewById(R.id.exercice_player_play);

		// The button is stored in AppData first and read back on the next statements, so the
		// player and other AppData users share the same button.
		AppData.setMediaPlayerBtPlay(playBt);

		// True when AppData has no exercise activity; the flag is passed to AudioPlayer as its
		// last argument.
		boolean isMediaExercice = (AppData.getExerciceActivity() == null);

		audioPlayer = new AudioPlayer(AppData.getMediaPlayerBtPlay(),
			(SeekBar) view.findViewById(R.id.exercice_player_progressbar),
			(TextView) view.findViewById(R.id.exercice_player_timer),
			(TextView) view.findViewById(R.id.exercice_player_timer_total),
			isMediaExercice);

		AppData.setLecteurDoc(audioPlayer);

		view.findViewById(R.id.exercice_player_quickrepeat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onQuickRepeatClick(v);

			}
		});

		ExerciceVO selectedExercice = AppData.getSelectedExercice();

		// With P = protocol set and E = Evaluation loaded, the image viewer is chosen unless (P
		// and not E) or (visual doc for production and E). Example: a non-Evaluation exercise with
		// a null protocol lands here; so does an Evaluation exercise without a visual doc for
		// production.
		if (!(((selectedExercice.getProtocol() != null)
				&& (AppData.getContentTypeLoaded() != ContentTypeMediatheque.Evaluation))
				|| (selectedExercice.haveVisualDocForProd()
				&& (AppData.getContentTypeLoaded() == ContentTypeMediatheque.Evaluation)))) {
			getFragmentManager().beginTransaction()
				.add(R.id.fragment_imageviewer, new ExerciceImageViewerFragment())
				.commit();
		}

		else if (selectedExercice.isMediaPlusWebExercice()
				&& !selectedExercice.isWebConvertedDoc()) {
			getFragmentManager().beginTransaction()
				.add(R.id.fragment_imageviewer, new ExerciceWebViewFragment())
				.commit();
		} else if ((selectedExercice.getProtocol() == ExerciceProtocolEnum.F5)
					|| ((selectedExercice.getProtocol() == ExerciceProtocolEnum.MD)
						&& !selectedExercice.haveVisualDoc())) {
			AppData.setWithoutBtText(true);
			getFragmentManager().beginTransaction()
				.add(R.id.fragment_imageviewer, new ExerciceProductionTextEdit())
				.commit();
		} else {
			boolean isPdf = selectedExercice.getDocument(DocumentVO.DocType.Pdf) != null;
			boolean isEpub = selectedExercice.getDocument(DocumentVO.DocType.Epub) != null;

			// Epub is tested before Pdf, so an exercise with both shows the Epub. The new instance
			// is stored statically so other code can reach it through EpubFragment.getInstance.
			if (isEpub) {
				EpubFragment.setInstance(new EpubFragment());
				getFragmentManager().beginTransaction()
					.add(R.id.fragment_imageviewer, EpubFragment.getInstance())
					.commit();

			} else if (isPdf) {
				getFragmentManager().beginTransaction()
					.add(R.id.fragment_imageviewer, new MuPDFActivity())
					.commit();
			} else {
				// With neither Epub nor Pdf, the fallback is the image viewer, which itself falls
				// back to a placeholder picture.
				getFragmentManager().beginTransaction()
					.add(R.id.fragment_imageviewer, new ExerciceImageViewerFragment())
					.commit();
			}

		}

		return view;
	}

	@Override
	public void onDestroy() {
		// The player is released before the fragment's own teardown; audioPlayer is set in
		// onCreateView, so this relies on that having run.
		audioPlayer.release();
		super.onDestroy();
	}

	/**
	 * Wired to the quick-repeat button in onCreateView; it delegates to the player's quickRepeat.
	 */
	void onQuickRepeatClick(View v) {

		audioPlayer.quickRepeat();
	}

}
