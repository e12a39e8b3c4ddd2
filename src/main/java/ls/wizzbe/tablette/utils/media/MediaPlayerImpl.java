/*
 * Wraps one android MediaPlayer and keeps a play/pause button, an optional seek bar and
 * elapsed/total labels in step with it. prepareAsynch loads a file, onPrepared fills the total
 * label and sets the seek bar max to the duration in ms, and a 50 ms Handler loop moves the bar
 * while playing. buttonPlayPauseClick is the central toggle: it stops any running recording and
 * pauses whichever of AppData's document and production players is not this one before starting or
 * pausing. When this object is the production player, each pause or seek passes the position to
 * the recorder through setBytesWithDuration. On completion the same file is prepared again so it
 * can be replayed.
 */
package ls.wizzbe.tablette.utils.media;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import ls.wizzbe.tablette.bo.ProductionVO;
import ls.wizzbe.tablette.data.AppData;

/**
 * Classe mère qui permet de lire un Document et une Production sous forme audio ou video
 */

public class MediaPlayerImpl implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{

    private final String LOG_TAG = MediaPlayerImpl.class.getSimpleName();
    private final ImageButton mBtnPlayPause;
    protected boolean mAudioFinishRead = false;
    protected boolean mAudioAlreadyRead = false;
    private int mOffsetLecture;
    private int mLengthInMs; // longueur en ms du fichier audio
    private TextView mTimeElapsed, mTimeTotal;
    private boolean isPlayRecorderMediaPlayer = false;
    /**
     * True after playback ends; the next play click then restarts without notifying the listener,
     * and onPrepared clears it.
     */
    private Boolean mPlaybackCompletedState;
    private SeekBar mSeekBar = null;
    private IMediaListener mMediaListener = null;
    // MediaPlayerImpl est utilisée pour les productions audio et les productions video.
    private boolean isPlayerVideo = false;
    /**
     * Package-visible so AudioPlayer can read the duration; release sets it to null.
     */
    MediaPlayer mMediaPlayer;
    /**
     * Bound to the constructing thread's Looper; it runs the 50 ms progress loop.
     */
    private final Handler handler = new Handler();
    /**
     * Path replayed after completion; set by prepareAsynch on success and by the path constructor.
     */
    private String filename;
    private ProductionVO mProduction;

    /**
     * Attaches only the error and prepare listeners; setEvents is not called, so the button gets
     * no click handler and there is no completion or buffering handling.
     */
    MediaPlayerImpl(ImageButton pBtnPlayPause)
    {
        mPlaybackCompletedState = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setLooping(false);
        mBtnPlayPause = pBtnPlayPause;
    }

    /**
     * @param pBtnPlayPause sera le bouton play ou pause
     * @param pSeekBar      sera le seekbar on peut preciser NULL
     */
    MediaPlayerImpl(ImageButton pBtnPlayPause, SeekBar pSeekBar)
    {
        mPlaybackCompletedState = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setLooping(false);
        mBtnPlayPause = pBtnPlayPause;
        mSeekBar = pSeekBar;
        mTimeElapsed = null;
        setEvents();
    }

    /**
     * @param pBtnPlayPause     sera le bouton play ou pause
     * @param pSeekBar          sera le seekbar on peut preciser NULL
     * @param pTvDureeLecteur   TextView affichant le temps de lecture écoulé
     **/
    public MediaPlayerImpl(ImageButton pBtnPlayPause, SeekBar pSeekBar, TextView pTvDureeLecteur)
    {
        mPlaybackCompletedState = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setLooping(false);
        mBtnPlayPause = pBtnPlayPause;
        mSeekBar = pSeekBar;
        mTimeElapsed = pTvDureeLecteur;
        setEvents();
    }

    /**
     * The only constructor that sets the total label, recorder mode and production; recorder mode
     * formats labels as mm:ss.
     */
    MediaPlayerImpl(ImageButton pBtnPlayPause, SeekBar pSeekBar, TextView pTvTimeElapsed, TextView pTvTimeTotal, boolean pIsPlayerRecorder, ProductionVO production)
    {

        mPlaybackCompletedState = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setLooping(false);
        mBtnPlayPause = pBtnPlayPause;
        mSeekBar = pSeekBar;
        mTimeElapsed = pTvTimeElapsed;
        mTimeTotal = pTvTimeTotal;
        isPlayRecorderMediaPlayer = pIsPlayerRecorder;
        mProduction = production;

        setEvents();
    }

    public MediaPlayerImpl(String filename, ImageButton playPause, SeekBar seekbar)
    {
        // Events are wired before the file is prepared.
        this(playPause, seekbar);
        prepareAsynch(filename);
        this.filename = filename;
    }


    /**
     * Méthode appelée lors de la fin de lecture
     */
    private void mediaPlayerPlayingComplete()
    {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }

        mBtnPlayPause.setSelected(false);
        mPlaybackCompletedState = true;
        if (mTimeElapsed != null && mTimeTotal != null) mTimeElapsed.setText(mTimeTotal.getText());
        // Re-preparing the same path puts the player back at position 0, ready for the next start;
        // with events wired, this also runs after an error because onError returns false.
        prepareAsynch(filename);
    }

    /**
     * Cette méthode est appelée tant que la lecture de la production n'est pas terminée,
     * elle met à jour le temps écoulé (mTimeElapsed) depuis le debut de la lecture
     * mais aussi Le curseur situé sur la ligne de la bar de progression (mSeekBar)
     */
    private void primarySeekBarProgressUpdater()
    {
        if (mMediaPlayer == null)
            return;

        // Callers need a non-null seek bar; buttonPlayPauseClick and quickRepeat check for one
        // before calling.
        mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
        if(mTimeElapsed != null) {
            int mSecond = mMediaPlayer.getCurrentPosition() / 1000;
            int mMinute = mSecond / 60;
            int mHour = mMinute / 60;
            mSecond = mSecond % 60;
            mMinute = mMinute % 60;

            String formatedTime;
            // Same formatting as onPrepared, applied to the current position.
            if (!isPlayRecorderMediaPlayer) {
                mHour = mHour % 24;
                formatedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", mHour, mMinute, mSecond);
            } else {
                formatedTime = String.format(Locale.getDefault(), "%02d:%02d", mMinute, mSecond);
            }

            mTimeElapsed.setText(formatedTime);
        }

        // The loop ends by itself: nothing new is posted once the player is paused or finished.
        if (mMediaPlayer.isPlaying()) {
            Runnable notification = this::primarySeekBarProgressUpdater;
            handler.postDelayed(notification, 50); // lance un processus recurrent appelle toutes les 50ms
        }
    }

    /**
     * Cette methode permet de mettre a jour la secondarybar
     *
     * @param percent pourcentage de mise en mémoire tampon du media
     */
    private void secondarySeekBarProgressUpdater(int percent)
    {
        mSeekBar.setSecondaryProgress(percent);
    }

    /** Permet d'avancer/retourner la lecture à partir d'un déplacement du curseur de la barre de progression */
    private void seekMediaPlayerToSeekBarTouch()
    {
        // Runs when the finger lifts; the progress value is a position in ms because the bar max
        // is the media duration.
        int seekPos = mSeekBar.getProgress();

        try {
            mMediaPlayer.seekTo(seekPos);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("seekTo : " + seekPos);

        // For the production player the recorder learns the new position; this requires AppData's
        // recorder document to be set.
        if (AppData.getLecteurProd() != null && this == AppData.getLecteurProd())
        {
           AppData.getRecorderDoc().getAudioRecorder().setBytesWithDuration(seekPos);
        }
    }

    /**
     * Evenement du media player Listener du buffering, du completion et des bouton play/pause et de la seekbar
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setEvents()
    {
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> secondarySeekBarProgressUpdater(percent));
        mMediaPlayer.setOnCompletionListener(mp -> mediaPlayerPlayingComplete());
        mBtnPlayPause.setOnClickListener(v -> buttonPlayPauseClick());

        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if (mMediaPlayer == null)
                    {
                        return;
                    }
                    // Only user drags seek here; setProgress calls made by the updater arrive with
                    // fromUser false and are ignored.
                    if (fromUser)
                    {
                        mMediaPlayer.seekTo(progress);
                        primarySeekBarProgressUpdater();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    seekMediaPlayerToSeekBarTouch();
                }
            });
        }

    }

    /** Permet de lancer ou stopper le lecteur */
    public void buttonPlayPauseClick() {
        // Any recording in progress is stopped before playback changes.
        if (AppData.getRecorderDoc() != null && !AppData.getRecorderDoc().isStoped())
        {
            AppData.getRecorderDoc().stopRecording();
        }

        if (AppData.getLecteurDoc() != null)
        {
            // Keeps the document and production players from playing together: if the other one is
            // playing, it is toggled, which pauses it.
            if (AppData.getLecteurDoc() != this && AppData.getLecteurDoc().getmMediaPlayer().isPlaying())
            {
                AppData.getLecteurDoc().buttonPlayPauseClick();
            }
            else if (AppData.getLecteurDoc() == this && AppData.getLecteurProd() != null && AppData.getLecteurProd().getmMediaPlayer().isPlaying())
            {
                AppData.getLecteurProd().buttonPlayPauseClick();
            }
        }

        // With a production, the click does nothing more when its audio file is missing; without
        // one, no file is checked.
        boolean fichierExistant = (mProduction == null || mProduction.getAudioFile().exists());
        if (fichierExistant) {
            // Zero means onPrepared has not stored a length; the listener is still told about
            // playing and the click continues.
            if (mLengthInMs == 0) {
                Log.w(LOG_TAG, "buttonPlayPauseClick() - mLengthInMs==0");

                if (mMediaListener != null) {
                    mMediaListener.onPlayStopClick(true);
                }
            }
            // After completion the player was prepared again, so start plays from the beginning.
            if (mPlaybackCompletedState) {
                Log.i(LOG_TAG, "buttonPlayPauseClick() - playbackCompletedState");
                mPlaybackCompletedState = false;
                mMediaPlayer.start();
                mBtnPlayPause.setSelected(true);
            } else if (!mMediaPlayer.isPlaying()) {
                Log.i(LOG_TAG, "buttonPlayPauseClick() - mMediaPlayer not playing (paused)");
                Log.e("PLAY", "Begin PLAY Audio production");
                // start throws when the player is not in a startable state, for example never
                // prepared; the click then ends with the button unchanged.
                try {
                    mMediaPlayer.start();
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                    return;
                }
                mBtnPlayPause.setSelected(true);

                if (mMediaListener != null) {
                    mMediaListener.onPlayStopClick(true);
                }
            } else {
                Log.i(LOG_TAG, "buttonPlayPauseClick() - mMediaPlayer is playing");
                mMediaPlayer.pause();
                mBtnPlayPause.setSelected(false);

                if (mMediaListener != null) {
                    mMediaListener.onPlayStopClick(false);
                }

                // Pausing the production player passes its position to the recorder and pins the
                // seek bar at its end.
                if (AppData.getLecteurProd() != null && this == AppData.getLecteurProd())
                {
                    AppData.getRecorderDoc().getAudioRecorder().setBytesWithDuration(mMediaPlayer.getCurrentPosition());
                    mSeekBar.setProgress(mSeekBar.getMax());
                }
            }
            // Refreshes once; if the player is now playing, this starts the 50 ms loop.
            if (mSeekBar != null) {
                primarySeekBarProgressUpdater();
            }
        }
    }

    public int getOffsetLecture()
    {
        return mOffsetLecture;
    }

    public MediaPlayer getmMediaPlayer()
    {
        return mMediaPlayer;
    }

    public SeekBar getmSeekBar()
    {
        return mSeekBar;
    }

    /** Indique si le player courant est utilisé pour une video */
    public boolean isPlayerVideo()
    {
        return isPlayerVideo;
    }

    /**  Gestion des erreurs de lectures audio */
    @Override
    public boolean onError(MediaPlayer pMp, int pWhat, int pExtra)
    {
        String errorDescription = "";
        // Only these three codes get a description; any other code logs an empty string.
        switch (pWhat) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: {
                errorDescription = "Error MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK" + " code : " + pExtra;
                break;
            }
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                errorDescription = "Error MEDIA_ERROR_SERVER_DIED" + " Code : " + pExtra;
                break;
            }
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                errorDescription = "Error MEDIA_ERROR_UNKNOWN" + " Code : " + pExtra;
                break;
            }
        }

        Log.e(LOG_TAG,errorDescription);
        if (mMediaListener != null) {
            mMediaListener.onLoaded(true, errorDescription);
        }
        // Returning false makes MediaPlayer call the completion listener next, when setEvents has
        // set one.
        return false;
    }

    /**
     * Appelée quand le media est prêt : affiche la durée totale et initialise la barre de progression
     *
     * @param pMp
     */
    @Override
    public void onPrepared(MediaPlayer pMp)
    {
        Log.i(LOG_TAG, "onPrepared");
        mPlaybackCompletedState = false;
        // The duration drives both the total label and the seek bar max, so progress values are
        // positions in ms.
        mLengthInMs = mMediaPlayer.getDuration();
        if (mMediaListener != null) {
            mMediaListener.onLoaded(false, null);
        }

        // Example: 3725000 ms gives 3725 s, 62 min and 1 h, then 5 s and 2 min after the modulos,
        // shown as 01:02:05, or 02:05 in recorder mode.
        int mSecond = ((mLengthInMs) / 1000);
        int mMinute = mSecond / 60;
        int mHour = mMinute / 60;
        mSecond = mSecond % 60;

        mMinute = mMinute % 60;

        String formatedTime;
        if (!isPlayRecorderMediaPlayer) {
            mHour = mHour % 24;
            formatedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", mHour, mMinute, mSecond);

            if (mTimeElapsed != null) mTimeElapsed.setText("00:00:00");
        } else
        {
            formatedTime = String.format(Locale.getDefault(), "%02d:%02d", mMinute, mSecond);

            // Recorder mode expects an elapsed label: unlike the other branch, it is written
            // without a null check.
            mTimeElapsed.setText("00:00");
        }

        if (mTimeTotal != null) mTimeTotal.setText(formatedTime);
        if (mSeekBar != null) mSeekBar.setMax(mMediaPlayer.getDuration());
    }

    /** Préparation du media player */
    public void prepareAsynch(String pUrl)
    {
        // Despite the name, prepare is synchronous and blocks until the source is ready; reset
        // first returns the player to idle so a new source can be set.
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(pUrl);
            mMediaPlayer.prepare();
            // filename changes only after prepare succeeds.
            filename = pUrl;

            mSeekBar.setMax(mMediaPlayer.getDuration());
            // The production player shows a full bar once loaded.
            if (AppData.getLecteurProd() != null && this == AppData.getLecteurProd()) {
                mSeekBar.setProgress(mSeekBar.getMax());
            }
        }
        catch (Exception e) {
            // Failures are printed and swallowed; the caller gets no signal.
            e.printStackTrace();
        }
    }

    /** Permet de revenir en arrière en quelques secondes */
    public void quickRepeat()
    {
        // Example: audio at 1500 ms steps back 2000 ms to -500, which is clamped to 0.
        int quickDeplacement = isPlayerVideo ? 5000 : 2000;
        int lCurrentPos = mMediaPlayer.getCurrentPosition() - quickDeplacement;

        if (lCurrentPos < 0)
        {
            lCurrentPos = 0;
        }

        mMediaPlayer.seekTo(lCurrentPos);

        // The bar is refreshed once here only when this player is idle.
        if (mSeekBar != null && !mMediaPlayer.isPlaying()) {
            primarySeekBarProgressUpdater();
        }
    }

    public void release()
    {
        // After this the field is null; the progress updater and the seek bar listener check for
        // that.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Permet d'attacher un un listener,
     */
    public void setMediaListener(IMediaListener listener)
    {
        mMediaListener = listener;
    }

    public void setOffsetLecture(int pOffestLecture)
    {
        mOffsetLecture = pOffestLecture;
    }

    /** Indique que le player est utilisé pour une video */
    void setPlayerVideo()
    {
        // Switches quickRepeat to 5-second steps.
        isPlayerVideo = true;
    }

    public void setVolume(float pVolume)
    {
        // Volume is on a 0–100 scale: 50 becomes 0.5 on both channels.
        mMediaPlayer.setVolume(pVolume / 100F, pVolume / 100F);
    }

    public void setmMediaPlayer(MediaPlayer pMediaPlayer)
    {
        // The new player gets none of this object's listeners.
        mMediaPlayer = pMediaPlayer;
    }

    /** Stoppe simplement la lecture */
    public void stopLecture() {
        Log.i(LOG_TAG, "buttonPlayPauseClick() - mMediaPlayer is playing");

        // Unlike the toggle, this always leaves the player paused and the button unselected, and
        // it notifies the listener even if nothing was playing.
        if (mMediaPlayer.isPlaying())
        {
            mMediaPlayer.pause();

            if (AppData.getLecteurProd() != null && this == AppData.getLecteurProd())
            {
                AppData.getRecorderDoc().getAudioRecorder().setBytesWithDuration(mMediaPlayer.getCurrentPosition());
                mSeekBar.setProgress(mSeekBar.getMax());
            }
        }
        mBtnPlayPause.setSelected(false);
        if (mMediaListener != null) {
            mMediaListener.onPlayStopClick(false);
        }
    }
}
