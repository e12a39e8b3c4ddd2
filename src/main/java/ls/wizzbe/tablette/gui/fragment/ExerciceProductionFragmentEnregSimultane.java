/*
 * Records a production while the exercise document plays, with a seek bar that acts as a volume
 * balance between the document player and the production player. onCreateView builds the
 * ProductionVO, sets both sides to 50 and wires the buttons. onActivityCreated then creates the
 * player and recorder from that ProductionVO, so the two callbacks must run in that order. The
 * player and recorder are stored in AppData, and onDestroy releases them and clears the selected
 * exercise.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ProductionVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.media.AudioPlayer;
import ls.wizzbe.tablette.utils.media.AudioRecorder;
import ls.wizzbe.tablette.utils.media.IMediaListener;

/**
 * Classe gérant les productions du type comparatif actif.
 * Il s'agit d'un fragment qui comporte un lecteur audio (enregistrer en simultane),
 * un bouton d'enregistrement et un bouton d'envoi de la production enregistrée.
 */
public class ExerciceProductionFragmentEnregSimultane extends Fragment {
    private static final String LOG_TAG = "ExerciceProductionFragment";
    private AudioPlayer audioPlayer;
    private AudioRecorder audioRecorder;
    private ImageButton btnRecord;
    private ProductionVO production;
    private ExerciceActivity exerciceActivity;
    private SeekBar progressBar;

    private View view;

    /**
     * The document volume equals the seek bar progress and the production volume its complement to
     * 100, so progress 70 gives the document 70 and the production 30. This runs from a touch
     * listener, which fires before the SeekBar handles the event, so it reads the progress from
     * before that touch.
     */
    private void seekMediaPlayerToSeekBarTouch() {
        if (AppData.getLecteurDoc() != null) {
            AppData.getLecteurDoc().setVolume(progressBar.getProgress());
        }
        audioPlayer.setVolume(100 - progressBar.getProgress());
    }

    /**
     * Configuration du lecteur audio de la production
     */
    private void setupAudioPlayer() {
        // Uses the shared play button from AppData rather than one from this layout.
        audioPlayer = new AudioPlayer(AppData.getMediaPlayerBtPlay());
        audioPlayer.setMediaListener(new IMediaListener() {
            // Set when play is pressed during a running recording, so the next onLoaded starts
            // playback once and then clears the flag.
            private Boolean autoStartWhenLoaded = false;

            @Override
            public void onLoaded(Boolean result, String error) {
                if (autoStartWhenLoaded) {
                    audioPlayer.start();
                    autoStartWhenLoaded = false;
                }
            }

            @Override
            public void onPlayStopClick(Boolean wasPlaying) {
                if (wasPlaying && audioRecorder != null && !audioRecorder.isStoped()) {
                    autoStartWhenLoaded = true;
                    audioRecorder.stopRecording();
                }
            }
        });
        if (production.getAudioFile().exists()) {
            audioPlayer.prepareAsynch(production.getAudioFile().getAbsolutePath());
        }
        // Starts at 50, matching the seek bar's initial 50 set in onCreateView.
        audioPlayer.setVolume(50.0F);
        AppData.setLecteurProd(audioPlayer);

        try {
            // The offset stored for this exercise is a string. A non-numeric value raises
            // NumberFormatException, which is reported and leaves the offset unset.
            audioPlayer.setOffsetLecture(Integer.parseInt((Storage.getOffsetEnregSimultan(getActivity(), AppData.getSelectedExercice()))));
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.NumberFormatException, PlaceLogEnum.Gui, exerciceActivity, ne);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.Exception, PlaceLogEnum.Gui, exerciceActivity, e);
        }
    }

    /**
     * Configuration du lecteur d'enregistrement
     */
    private void setupAudioRecorder() {
        // Recorder
        audioRecorder = new AudioRecorder(production.getAudioFile().getAbsolutePath(), production.getTmpAudioFile().getAbsolutePath(),
                btnRecord, this.getActivity(), (TextView) view.findViewById(R.id.exercice_rec_timer), (TextView) view.findViewById(R.id.exercice_rec_timer_total), progressBar);
        audioRecorder.setMediaListener(new IMediaListener() {

            @Override
            public void onLoaded(Boolean result, String error) {
                if (error != null) {
                    Log.e(LOG_TAG, error);
                    Toast.makeText(exerciceActivity, R.string.exception_io_sd_card_not_available, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPlayStopClick(Boolean wasPlaying) {
                // Prepares the player on the production file whenever the recorder reports that it
                // was not playing.
                if (!wasPlaying) {
                    audioPlayer.prepareAsynch(production.getAudioFile().getAbsolutePath());
                }
            }
        });
        AppData.setRecorderDoc(audioRecorder);
    }

    /**
     * Touché sur le bouton envoyer
     */
    void onSendClick(View v) {
        exerciceActivity.showSendProd();
        // Recording is stopped without first checking its state.
        audioRecorder.stopRecording();

    }

    /**
     * Touché sur le bouton enregistrer : on met en pause le lecteur
     */
    void onPauseClick(View v) {
        // Wired to the record button, so pressing it pauses production playback.
        audioPlayer.pause();
    }

    boolean onSeekBarTouch(View v, MotionEvent event) {
        seekMediaPlayerToSeekBarTouch();
        // Returning false lets the SeekBar still handle the touch and move its thumb.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupAudioPlayer();
        setupAudioRecorder();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            exerciceActivity = (ExerciceActivity) activity;
        }
        catch (ClassCastException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.ClassCastException, PlaceLogEnum.Gui, activity, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.view_exercice_production_actif_comparatif, container, false);
        ImageButton btnSend = (ImageButton) view.findViewById(R.id.exercice_production_btn_send);
        btnSend.setOnClickListener(this::onSendClick);
        btnRecord = (ImageButton) view.findViewById(R.id.exercice_production_btn_record);
        btnRecord.setOnClickListener(this::onPauseClick);

        progressBar = (SeekBar) view.findViewById(R.id.exercice_production_seekbar);
        progressBar.setOnTouchListener(this::onSeekBarTouch);

        /** On commence par instancier l'objet production audio **/
        production = new ProductionVO(view.getContext(), AppData.getSelectedExercice());

        // Document audio starts at 50. Without a document player, the video player gets that
        // volume instead.
        if (AppData.getLecteurDoc() != null) {
            AppData.getLecteurDoc().setVolume(50.0F);
        } else {
            AppData.getPlayerVideo().setVolume(50.0F);
        }
        progressBar.setProgress(50);

        return view;
    }

    @Override
    public void onDestroy() {
        if (audioPlayer != null) {
            // Releases playback and stops any recording before the selected exercise is cleared.
            audioPlayer.release();
        }
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
        }
        /** On libère la référence sur l'exercice - fin d'un exercice **/
        AppData.setSelectedExercice(null);
        super.onDestroy();
    }
}
