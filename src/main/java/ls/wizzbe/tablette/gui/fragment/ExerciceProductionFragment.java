/*
 * Runs the production panel of an exercise screen, which holds a text/video production button, an
 * audio record and playback panel, a clear button and a container for extra content. onAttach
 * keeps the host ExerciceActivity, and onCreateView wires the buttons, builds the ProductionVO and
 * adapts the layout to the exercise protocol. onActivityCreated then creates the audio player and
 * recorder from that ProductionVO, so the order of these callbacks matters. The player and
 * recorder are stored in AppData and coordinate through their media listeners. Text is reloaded on
 * resume and written back through saveProcess on pause and on destroy, while clearing deletes the
 * stored HTML and audio files and resets the player.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ProductionVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.ExerciceProtocolEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.tasks.LoadRtfTask;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.RessourcesUtils;
import ls.wizzbe.tablette.utils.media.AudioPlayer;
import ls.wizzbe.tablette.utils.media.AudioRecorder;
import ls.wizzbe.tablette.utils.media.IMediaListener;

public class ExerciceProductionFragment extends Fragment {
    private static final String LOG_TAG = "ExerciceProductionFragment";

    /**
     * Found in the activity layout, not in this fragment. It stays null when the text button is
     * hidden at onActivityCreated, which makes onResume skip loading and sends saveProcess down
     * its non-text branch.
     */
    private EditText edProduction;
    private AudioPlayer audioPlayer;
    private AudioRecorder audioRecorder;
    private ImageButton btnText;
    private ImageButton btnListen;
    private ImageButton btnRecord;
    private ImageButton btnClearProd;
    private ExerciceVO currentExerciceVO;
    private ImageButton btnOpenRecPanel;
    /**
     * Rebuilt by resizeIfNeeded on each onCreateView. It holds the HTML, audio and temporary audio
     * files that the player, recorder and clear action work on.
     */
    private ProductionVO production;
    private ExerciceActivity exerciceActivity;
    private TextView recTimer;
    private TextView recTimerTotal;
    private SeekBar progressBar;
    private View recPanel;
    private View view;
    private ProgressBar loadContentPrgB;

    /**
     * Effacer la production texte/vidéo
     */
    private void eraseProduction() {
        // With no local edit text, the HTML belongs to the text-edit fragment held in AppData, so
        // its file is deleted there and that fragment's onResume refreshes it. If AppData holds
        // none, only the audio is cleared.
        if (edProduction == null) {
            ExerciceProductionTextEdit lep = AppData.getExerciceProductionTextEdit();
            if (lep != null) {
                if (lep.getProduction().getHtmlFile().exists()) {
                    lep.getProduction().getHtmlFile().delete();
                }
                getActivity().runOnUiThread(() -> resumeTextEdit(lep));
            }
        } else {
            if (production.getHtmlFile().exists()) {
                production.getHtmlFile().delete();
            }
            // The local edit text is refreshed by rerunning onResume, which starts a LoadRtfTask
            // on the production whose HTML file was just deleted.
            getActivity().runOnUiThread(this::resumeFragment);
        }
        
        // les fichiers audio
        if (production.getAudioFile().exists()) {
            production.getAudioFile().delete();
        }
        if (production.getTmpAudioFile().exists()) {
            production.getTmpAudioFile().delete();
        }
        // The old player is released and a new one is built. Since the audio file is gone,
        // setupAudioPlayer skips prepareAsynch, so the seek bar and both timers are reset here by
        // hand.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        setupAudioPlayer();
        progressBar.setProgress(0);
        recTimer.setText(exerciceActivity.getString(R.string.exercice_rec_timer_elapsed));
        recTimerTotal.setText(exerciceActivity.getString(R.string.exercice_rec_timer_elapsed));

        Toast.makeText(exerciceActivity, exerciceActivity.getString(R.string.exercice_delete_prod_down),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Cache le bouton "Afficher la production"
     */
    private void hideBtnTexte() {
        btnText.setVisibility(View.INVISIBLE);
    }

    /**
     * Set through registerFragmentContent and added to the container only by an onCreateView that
     * runs after registration.
     */
    private View registeredViewToInsert = null;

    /**
     * Method showing the correct view of the registered view in the container
     */
    private void insertRegisteredView() {
        FrameLayout container = (FrameLayout) view.findViewById(R.id.fragment_exercice_container_in_prod);
        container.addView(registeredViewToInsert);
    }

    /**
     * Redimensionne le layout selon les fonctionnalités disponibles
     */
    private void resizeIfNeeded() {

        try {

            // Created here so that onActivityCreated, which runs after onCreateView, finds it when
            // building the player and recorder.
            production = new ProductionVO(exerciceActivity, currentExerciceVO);
            // Si on est en F6
            if (currentExerciceVO.getProtocol() == ExerciceProtocolEnum.F6) {
                hideBtnTexte();// on cache le bouton de production texte/vidéo
                btnClearProd.setVisibility(View.VISIBLE);
                // performClick runs onOpenRecPanelClick, which flips the panel's visibility. The
                // player and recorder are still null at this point, and that method's null checks
                // allow this.
                btnOpenRecPanel.performClick();
                // Ajouter si pas de doc
                if (currentExerciceVO.getDocuments().size() == 0) {
                    btnOpenRecPanel.setVisibility(View.INVISIBLE);// on cache le bouton du panel audio
                    // The lookup stops a second image viewer from being added when the view is
                    // recreated while the child fragment still exists.
                    if (getChildFragmentManager().findFragmentById(R.id.fragment_exercice_container_in_prod) == null) {
                        ExerciceImageViewerFragment fr = new ExerciceImageViewerFragment();
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.add(R.id.fragment_exercice_container_in_prod, fr).commit();
                    }
                }
            }
            // si on est en MD
            else if (currentExerciceVO.getProtocol() == ExerciceProtocolEnum.MD) {
                // si l'exercice ne contient pas de document visuel
                if (!currentExerciceVO.haveVisualDoc()) {
                    btnClearProd.setVisibility(View.VISIBLE);
                    hideBtnTexte();// on cache le bouton de production texte/vidéo
                    showRecPanel(); // on montre le panel audio
                } else {
                    showRecPanel(); // on montre le panel audio
                }
            }
            // Si protocole F5
            else if (currentExerciceVO.getProtocol() == ExerciceProtocolEnum.F5) {
                // on cache le bouton de production audio
                btnOpenRecPanel.setVisibility(View.INVISIBLE);
                // F5 has no audio production, and onActivityCreated also skips the player and
                // recorder for it, so the panel button and the timer row are hidden.
                view.findViewById(R.id.exercice_timer_rec_view).setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, 0, 0, 0);
                if (!currentExerciceVO.haveVisualDoc()) {
                    hideBtnTexte();// on cache le bouton de production texte/vidéo
                }
            }

        } catch (Exception e) {
            // Any failure, including one while building the ProductionVO, is reported through
            // ErrorHandler and leaves the remaining layout steps undone.
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.Exception, PlaceLogEnum.Gui, exerciceActivity, e);
        }
    }

    /**
     * On relance le lecteur de texte
     */
    static void resumeTextEdit(ExerciceProductionTextEdit lep) {
        lep.onResume();
    }

    /**
     * Configuration du lecteur audio de la production
     */
    private void setupAudioPlayer() {
        // The play button, seek bar and both timers are shared with the recorder built in
        // setupAudioRecorder.
        audioPlayer = new AudioPlayer(btnListen, progressBar, recTimer, recTimerTotal, true, production);
        audioPlayer.setMediaListener(new IMediaListener() {
            // Set when play is pressed during a running recording. The recording is stopped first,
            // and the next onLoaded starts playback and clears the flag.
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
        // Only an existing recording is prepared, so after a clear or before any recording the
        // player stays unprepared.
        if (production.getAudioFile().exists()) {
            audioPlayer.prepareAsynch(production.getAudioFile().getAbsolutePath());
        }
        // Stored in AppData, replacing any production player kept there before.
        AppData.setLecteurProd(audioPlayer);
    }

    static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Configuration du lecteur d'enregistrement
     */
    private void setupAudioRecorder() {
        // Recorder
        audioRecorder = new AudioRecorder(production.getAudioFile().getAbsolutePath(), production.getTmpAudioFile().getAbsolutePath(),
                btnRecord, this.getActivity(), recTimer, recTimerTotal, progressBar);
        audioRecorder.setMediaListener(new IMediaListener() {

            @Override
            public void onLoaded(Boolean result, String error) {
                // A load error is logged, and the user is shown the storage-unavailable message.
                if (error != null) {
                    Log.e(LOG_TAG, error);
                    Toast.makeText(exerciceActivity, R.string.exception_io_sd_card_not_available, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onPlayStopClick(Boolean wasPlaying) {
                try {
                    // When the recorder reports that it was not playing and the audio file exists,
                    // the player is prepared on that file; failures only go to stderr.
                    if (!wasPlaying && production.getAudioFile().exists()) {
                        audioPlayer.prepareAsynch(production.getAudioFile().getAbsolutePath());
                    }
                } catch (Exception e) {
                    System.err.println(RessourcesUtils.getStackTrace(e));
                }
            }
        });
        AppData.setRecorderDoc(audioRecorder);
    }

    /**
     * Affichage de la popup demandant la confirmation de la suppression des fichiers enregistrés du texte / video
     */
    private void showDialogueDeleteProdTxt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(exerciceActivity);
        builder.setTitle(getString(R.string.exercice_delete_prod_title));
        builder.setMessage(getString(R.string.exercice_delete_prod_message));

        // "Non" only cancels the dialog, while "Oui" runs eraseProductionConfirm, which deletes
        // the files.
        builder.setNegativeButton("Non", ExerciceProductionFragment::cancelDialog);
        builder.setPositiveButton("Oui", this::eraseProductionConfirm);
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Affiche le panneau d'enregistrement audio
     */
    private void showRecPanel() {
        btnOpenRecPanel.performClick();
    }

    /**
     * Touché sur le bouton envoyer
     */
    void onSendClick(View v) {
    	// The keyboard is hidden before the send view is shown, and any running recording is
    	// stopped.
    	RessourcesUtils.hideSoftKeyboard(exerciceActivity, v);
        exerciceActivity.showSendProd();
        if (audioRecorder != null && !audioRecorder.isStoped()) {
            audioRecorder.stopRecording();
        }
    }

    /**
     * Touché sur le bouton afficher production
     */
    void onTextClick(View v) {
        exerciceActivity.showOrCloseRightDrawer();
        if (audioRecorder != null && !audioRecorder.isStoped()) {
            audioRecorder.stopRecording();
        }
    }

    /**
     * Touché sur le bouton enregistrer : on met en pause le lecteur
     */
    void onListenClick(View v) {
        // Bound to the record button in onCreateView, so pressing record pauses playback.
        // btnListen gets no listener here and is handed to AudioPlayer instead.
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * Touché sur le bouton effacer
     */
    void onClearClick(View v) {
        // The dialog only asks for confirmation, and deletion waits for "Oui". Playback pauses and
        // the recorder is stopped right away, whatever the answer.
        showDialogueDeleteProdTxt();
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
        }
    }

    /**
     * Touché sur le bouton ouvrir panneau d'enregistrement
     */
    void onOpenRecPanelClick(View v) {

        // Panel open: hidden, icon reset, any running recording stopped and playback paused.
        if (recPanel.getVisibility() == View.VISIBLE) {
            btnOpenRecPanel.setImageDrawable(exerciceActivity.getResources().getDrawable(R.drawable.btn_enreg_panel));
            recPanel.setVisibility(View.GONE);
            if (audioRecorder != null && !audioRecorder.isStoped()) {
                audioRecorder.stopRecording();
            }
            if (audioPlayer != null && audioPlayer.getmMediaPlayer().isPlaying()) {
                audioPlayer.pause();
            }
        } else {
            btnOpenRecPanel.setImageDrawable(exerciceActivity.getResources().getDrawable(R.drawable.btn_enreg_panel_selected));
            recPanel.setVisibility(View.VISIBLE);
        }
        try {
            // Each toggle, open or close, asks the shared video player to resize; failures are
            // only printed.
            if (AppData.getPlayerVideo() != null) {
                AppData.getPlayerVideo().setVideoSize(true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reprend le fragment
     */
    void resumeFragment() {
        // Calls the lifecycle onResume directly, which reloads the text through LoadRtfTask when
        // an edit text is present.
        onResume();
    }

    /**
     * Confirmation de l'effacement de la production
     */
    void eraseProductionConfirm(DialogInterface dialog, int which) {
        eraseProduction();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No player or recorder is created for F5, so both stay null for that protocol.
        if (AppData.getSelectedExercice().getProtocol() != ExerciceProtocolEnum.F5) {
            setupAudioPlayer();
            setupAudioRecorder();
        }

        // Si le bouton texte est visible, on récupère l'edittext de la vue exercice activity
        if (btnText.getVisibility() == View.VISIBLE)
            edProduction = (EditText) exerciceActivity.findViewById(R.id.exercice_production_text_edit);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must be an ExerciceActivity. On any other host the error is shown and
            // exerciceActivity stays null.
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
        view = inflater.inflate(R.layout.view_exercice_production, container, false);

        ImageButton btnSend = (ImageButton) view.findViewById(R.id.exercice_production_btn_send);
        btnSend.setOnClickListener(this::onSendClick);

        btnText = (ImageButton) view.findViewById(R.id.exercice_production_btn_text);
        btnText.setOnClickListener(this::onTextClick);

        btnListen = (ImageButton) view.findViewById(R.id.exercice_production_btn_play);

        btnRecord = (ImageButton) view.findViewById(R.id.exercice_production_btn_record);
        btnRecord.setOnClickListener(this::onListenClick);

        btnClearProd = (ImageButton) view.findViewById(R.id.exercice_production_btn_clear);
        btnClearProd.setOnClickListener(this::onClearClick);

        recPanel = view.findViewById(R.id.exercice_prod_rec_panel);

        btnOpenRecPanel = (ImageButton) view.findViewById(R.id.exercice_production_btn_open_rec_panel);
        btnOpenRecPanel.setOnClickListener(this::onOpenRecPanelClick);

        recTimer = (TextView) view.findViewById(R.id.exercice_rec_timer);
        recTimerTotal = (TextView) view.findViewById(R.id.exercice_rec_timer_total);
        currentExerciceVO = AppData.getSelectedExercice();
        // The clear button shows when the exercise has a web or text document or no document list.
        // resizeIfNeeded may also show it later for F6 and MD.
        if (currentExerciceVO.getDocument(DocumentVO.DocType.Web) != null || currentExerciceVO.getDocument(DocumentVO.DocType.Texte) != null
                || currentExerciceVO.getDocuments() == null) {
            btnClearProd.setVisibility(View.VISIBLE);
        }

        progressBar = (SeekBar) view.findViewById(R.id.exercice_production_seekbar);
        loadContentPrgB = (ProgressBar) view.findViewById(R.id.exercice_production_progressbar);
        
        // A content view registered before this point goes into the container before the protocol
        // layout adjustments run.
        if (registeredViewToInsert != null) {
        	insertRegisteredView();
        }
        resizeIfNeeded();

        return view;
    }

    @Override
    public void onDestroy() {
        // The player is released only when both player and recorder exist, which leaves out F5,
        // where neither is set up.
        if (audioRecorder != null && audioPlayer != null) {
            audioPlayer.release();
        }
        try {
            this.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Saving runs again here, after onPause has already called saveProcess.
        saveProcess();
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Si le clavier est ouvert, on le ferme
        InputMethodManager mgr = (InputMethodManager) exerciceActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while an input method is accepting text, and only if it was
        // shown implicitly.
        if (mgr.isAcceptingText()) {
            mgr.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }

        // Recording stops before the save, so a paused screen does not keep the recorder running.
        if (audioRecorder != null && !audioRecorder.isStoped()) {
            audioRecorder.stopRecording();
        }

        saveProcess();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (edProduction != null) {
            try {
                loadContentPrgB.setVisibility(View.VISIBLE);
                // LoadRtfTask fills the edit text from the production and is given the progress
                // bar made visible just above.
                LoadRtfTask task = new LoadRtfTask(exerciceActivity, edProduction, production, loadContentPrgB);
                task.execute();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    //register the view that should be in the fragment container
    public void registerFragmentContent(View content) {
        // Takes effect only at the next onCreateView, through insertRegisteredView.
        registeredViewToInsert = content;
    }
    
    
    public void saveProcess() {
        // Falls back to AppData when called before onCreateView has set the exercise.
        if (currentExerciceVO == null) {
            currentExerciceVO = AppData.getSelectedExercice();
        }

        if (edProduction != null) {
            boolean isOK = true;
            // si l'exercice n'est pas un protocol F6 ou F2 et que le contenu de l'edittext
            // n'est pas un string vide, alors on sauvegarde
            if (currentExerciceVO.getProtocol() == null || (currentExerciceVO.getProtocol() != ExerciceProtocolEnum.F6 &&
                    currentExerciceVO.getProtocol() != ExerciceProtocolEnum.F2)) {
                isOK = true;
            } else {
                isOK = false;
            }
            // An empty edit text converts to an empty string and is not written, so HTML saved
            // earlier is kept.
            if (!Html.toHtml(edProduction.getText()).equalsIgnoreCase("") && isOK) {
                production.setHtml(Html.toHtml(edProduction.getText()));
            }
        } else {
            // Without an edit text, only PA exercises save, through the paint fragment held in
            // AppData.
            if (currentExerciceVO.getProtocol() != null && currentExerciceVO.getProtocol() == ExerciceProtocolEnum.PA) {
                AppData.getExerciceProductionpaintFragment().saveDrawProduction();
            }
        }
    }

}
