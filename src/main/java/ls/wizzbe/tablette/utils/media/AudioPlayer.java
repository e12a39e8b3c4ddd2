/*
 * Thin audio facade over MediaPlayerImpl whose constructors only forward their arguments. start
 * maps to the play/pause toggle and pause maps to stopLecture, which always leaves playback
 * paused.
 */
package ls.wizzbe.tablette.utils.media;

import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ls.wizzbe.tablette.bo.ProductionVO;

/** Gestion de la lecture de sons */

public class AudioPlayer extends MediaPlayerImpl
{

    public AudioPlayer(ImageButton pBtnPlayPause)
    {
        super(pBtnPlayPause);
    }

    public AudioPlayer(ImageButton pBtnPlayPause, SeekBar pSeekBar)
    {
        super(pBtnPlayPause, pSeekBar);
    }

    public AudioPlayer(ImageButton pBtnPlayPause, SeekBar pSeekBar, TextView pTextViewLecture, TextView pTextViewDuree, boolean isPlayRecorderMediaPlayer)
    {
        // A null production makes buttonPlayPauseClick skip the audio file existence check.
        super(pBtnPlayPause, pSeekBar, pTextViewLecture, pTextViewDuree,isPlayRecorderMediaPlayer,null);
    }

    public AudioPlayer(ImageButton pBtnPlayPause, SeekBar pSeekBar, TextView pTextViewLecture, TextView pTextViewDuree, boolean isPlayRecorderMediaPlayer,ProductionVO production)
    {
        super(pBtnPlayPause, pSeekBar, pTextViewLecture, pTextViewDuree,isPlayRecorderMediaPlayer,production);
    }

    /** Retourne la durée du fichier audio */
    public int getFileDuration()
    {
        return mMediaPlayer.getDuration();
    }

    public void pause()
    {
        stopLecture();
    }

    public void start()
    {
        // Delegates to the toggle, so calling start while already playing pauses the player.
        buttonPlayPauseClick();
    }
}
