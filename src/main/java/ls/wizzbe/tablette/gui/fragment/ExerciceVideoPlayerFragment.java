/*
 * Plays the video document of the selected exercise. onCreateView builds a VideoPlayer from the
 * surface, play button, seek bar and both timers, and stores it and this fragment in AppData.
 * onActivityCreated starts asynchronous preparation from the document's file path. Pausing stops
 * playback through the play/pause toggle, and destroying releases the player and clears its
 * AppData entry.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.media.VideoPlayer;

public class ExerciceVideoPlayerFragment extends Fragment {

	private VideoPlayer videoPlayer;

	private SurfaceView surfaceView;
	private SeekBar seekBar;

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public void setSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	public VideoPlayer getVideoPlayer() {
		return videoPlayer;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_exercice_video_player, container, false);

		surfaceView = (SurfaceView) view.findViewById(R.id.surfaceview_video_player_container);
		ImageButton buttonPlay = (ImageButton) view.findViewById(R.id.exercice_player_play);

		// Stored in AppData before the player is built from the same button.
		AppData.setMediaPlayerBtPlay(buttonPlay);

		seekBar = (SeekBar) view.findViewById(R.id.exercice_player_progressbar);
		TextView timer = (TextView) view.findViewById(R.id.exercice_player_timer);
		TextView timerTotal = (TextView) view.findViewById(R.id.exercice_player_timer_total);

		videoPlayer = new VideoPlayer(this.getActivity(), surfaceView, buttonPlay, seekBar, timer, timerTotal);
		AppData.setPlayerVideo(videoPlayer);
		AppData.setLecteurDoc(videoPlayer);
		AppData.setExerciceVideoPlayerFrag(this);

		view.findViewById(R.id.exercice_player_quickrepeat).setOnClickListener(v -> onQuickRepeatClick(v));

		if (AppData.getExerciceActivity() != null) {
			AppData.getExerciceActivity().setBackBtDisable(false);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// videoPlayer has already been built by onCreateView, which runs before onActivityCreated.
		DocumentVO currentVideo = AppData.getSelectedExercice().getDocument(DocumentVO.DocType.Video);
		videoPlayer.prepareAsynch(currentVideo.getFilePath(this.getActivity()));

	}

	@Override
	public void onResume() {
		// The seek bar goes back to zero on each resume.
		seekBar.setProgress(0);

		super.onResume();
	}

	@Override
	public void onDestroy() {
		videoPlayer.release();
		AppData.setPlayerVideo(null);
		super.onDestroy();
	}

	void onQuickRepeatClick(View v) {
		videoPlayer.quickRepeat();
	}

	@Override
	public void onPause() {
		// Toggles only while playing, so a paused video is not started by leaving the screen.
		if (videoPlayer.getmMediaPlayer().isPlaying()) {
			videoPlayer.buttonPlayPauseClick();
		}
		super.onPause();
	}

}
