/*
 * Records audio into a fixed output file through an ExtAudioRecorder and drives a record button, a
 * seek bar and two time labels. A button click, if the storage check passes, either stops a
 * running recording or starts one through restartRecording, unless calls in the Amsip service must
 * be cancelled first. restartRecording pauses the shared production and document players held in
 * AppData, reallocates and starts the recorder, then runs a one-second Timer that reads the
 * recorded duration and posts an mm:ss label through a Handler. stopRecording stops and releases
 * the recorder, cancels the timer and notifies the listener.
 */
package ls.wizzbe.tablette.utils.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.RessourcesUtils;

/**
 * Classe pour la gestion de l'enregistrement audio
 */
public class AudioRecorder {

    private final String mFileName;
    private final String mTmpFile;
    private final ImageButton mBtnRecord;
    private final TextView mTimeElapsed, mTimeTotal;
    private Timer mTimerRec;
    private String formatedDuration;
    private TimerTask timerTask;
    private Boolean mIsRecording = false; // variable utilisee pour savoir si l'enregistrement a ete demarre
    /**
     * Starts false and becomes true only in stopRecording, so before any recording
     * MediaPlayerImpl.buttonPlayPauseClick still sees this recorder as not stopped and calls
     * stopRecording.
     */
    private Boolean mIsStoped = false;
    private int msCompteur;
    private final SeekBar seekBar;
    private final Context context;
    private ExtAudioRecorder audioRecorder;
    /**
     * Set when a click had to cancel active calls instead of recording; while it is true, the next
     * click does not cancel again and goes straight to restartRecording.
     */
    private boolean needRecordAtEndOfAmsipCall = false;

    private IMediaListener mMediaListener;

    /**
     * Click time saved when calls were cancelled; restartRecording logs the time elapsed since it
     * and then resets both fields to 0.
     */
    long start = 0;
    long time = 0;

    public AudioRecorder(String fileName, String tmpFile, ImageButton btnRecord, Context ctx, TextView timeElapsed, TextView timeTotal, SeekBar seekBar) {
        context = ctx;
        mFileName = fileName;
        mTmpFile = tmpFile;
        mBtnRecord = btnRecord;
        mTimeElapsed = timeElapsed;
        mTimeTotal = timeTotal;
        mTimerRec = new Timer();
        this.seekBar = seekBar;

        // The recorder exists before any click, so getAudioRecorder returns it right after
        // construction.
        initiateRecording();

        mBtnRecord.setOnClickListener(view -> {
            // Clicks are ignored when the storage check fails; the context given to the
            // constructor must be an Activity for this cast.
            if (RessourcesUtils.checkMemorySpaceBeforeDownload((Activity) ctx)) {
                if (!mIsRecording) {

                    // Un appel en cours est d'abord coupé, l'enregistrement démarrera à la fin de l'appel
                    if (AppData.getInstanciationAmsipClass() != null &&
                            AppData.getInstanciationAmsipClass().getAmsipService() != null && !needRecordAtEndOfAmsipCall &&
                            AppData.getInstanciationAmsipClass().getAmsipService().getmAmsipCalls().size() > 0) {
                        needRecordAtEndOfAmsipCall = true;
                        start = System.currentTimeMillis();
                        AppData.getInstanciationAmsipClass().getAmsipService().cancelAllCall();
                    } else {
                        restartRecording();
                    }
                } else {
                    stopRecording();
                }
            }
        });
    }

    /**
     * Creates the recorder with stereo input on Jelly Bean and later and mono input before that,
     * then points it at the output and temporary files passed to the constructor.
     */
    private void initiateRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            audioRecorder = new ExtAudioRecorder(true, 11025, AudioFormat.CHANNEL_IN_STEREO);
        } else {
            audioRecorder = new ExtAudioRecorder(true, 11025, AudioFormat.CHANNEL_IN_MONO);
        }
        audioRecorder.setOutputFile(mFileName);
        audioRecorder.setTmpFile(mTmpFile);
    }

    public ExtAudioRecorder getAudioRecorder() {
        return audioRecorder;
    }

    public boolean isNeedRecordAtEndOfAmsipCall() {
        return needRecordAtEndOfAmsipCall;
    }

    /**
     * Renvoi true si l'enregistrement a été demarré
     */
    public Boolean isRecording() {
        return mIsRecording;
    }

    /**
     * @return True si l'enregistrement a été stoppé
     */
    public Boolean isStoped() {
        return mIsStoped;
    }

    /**
     * Stoppe les lectures en cours puis démarre l'enregistrement
     */
    public void restartRecording() {
        if (AppData.getLecteurProd() != null) {
            AppData.getLecteurProd().pause();
        }
        if (AppData.getLecteurDoc() != null) {
            AppData.getLecteurDoc().stopLecture();
        }

        // Repeats the channel choice made in initiateRecording, so every start reallocates the
        // recorder with the same channel layout before prepare and start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            audioRecorder.reallocMediaRecorder(AudioFormat.CHANNEL_IN_STEREO);
        } else {
            audioRecorder.reallocMediaRecorder(AudioFormat.CHANNEL_IN_MONO);
        }
        audioRecorder.prepare();
        audioRecorder.start();
        // The seek bar is pinned to its end for the whole recording.
        seekBar.setProgress(seekBar.getMax());

        // The Handler binds to the calling thread's Looper, so restartRecording must run on a
        // thread that has one, such as the UI thread; the timer thread uses it to update the
        // TextViews.
        final Handler handler = new Handler();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                msCompteur = audioRecorder.getAudioDurationWithBytes();
                // The duration is reduced by 1% before conversion: 125000 ms gives 123750, so 123
                // s, shown as 02:03; minutes wrap at 60.
                int mSecond = ((msCompteur * 99 / 100) / 1000);
                int mMinute = mSecond / 60;

                mSecond = mSecond % 60;
                mMinute = mMinute % 60;

                formatedDuration = String.format(Locale.getDefault(), "%02d:%02d", mMinute, mSecond);

                handler.post(() -> {
                    mTimeElapsed.setText(formatedDuration);
                    mTimeTotal.setText(formatedDuration);
                });
            }
        };
        // A cancelled Timer cannot schedule again, so each start creates a new one; the first run
        // is immediate, then one run per second.
        if (mTimerRec != null) {
            mTimerRec.cancel();
        }
        mTimerRec = new Timer();
        mTimerRec.schedule(timerTask, 0, 1000);

        mIsRecording = true;
        mIsStoped = false;
        mBtnRecord.setSelected(true);

        if (mMediaListener != null) {
            mMediaListener.onLoaded(true, null);
        }
        time = (System.currentTimeMillis() - start);
        Log.e("LOG_AUDIO_RECORDER", "Exec Time : " + time + " ms");
        time = 0;
        start = 0;
    }

    /**
     * Permet d'attacher un un listener,
     * utile pour interagir depuis un autre element de la vue, par exemple lors du stop record
     */
    public void setMediaListener(IMediaListener mMediaListener) {
        this.mMediaListener = mMediaListener;
    }

    public void setNeedRecordAtEndOfAmsipCall(boolean needRecordAtEndOfAmsipCall) {
        this.needRecordAtEndOfAmsipCall = needRecordAtEndOfAmsipCall;
    }

    /**
     * Stoppe l'enregistrement
     */
    public void stopRecording() {
        mBtnRecord.setSelected(false);
        mIsRecording = false;
        // The recorder is released here; restartRecording reallocates it before each new start.
        if (audioRecorder != null) {
            audioRecorder.stop();
            audioRecorder.release();
        }
        msCompteur = 0;

        // Both the Timer and its task are cancelled so no further label update is posted; the
        // labels keep the last duration shown.
        if (mTimerRec != null) {
            mTimerRec.cancel();
            mTimerRec.purge();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (mMediaListener != null) {
            mMediaListener.onPlayStopClick(false);
        }

        // Set last, after the listener has received onPlayStopClick(false).
        mIsStoped = true;
    }
}
