/*
 * Plays a video file through the inherited MediaPlayer onto a SurfaceView and resizes that view to
 * fit the video. prepareAsynch resets the player, loads the path as a URI, and attaches the
 * surface either at once or when the surface is created. Readiness depends on two flags set by
 * separate callbacks: load completion from the base class and the first nonzero video size. Only
 * when both are set does the holder get a fixed size and the caller's listener hear that loading
 * is done. The caller's listener is stored here, while the base class receives an internal
 * listener instead.
 */
package ls.wizzbe.tablette.utils.media;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.utils.ErrorHandler;

public class VideoPlayer extends MediaPlayerImpl {
    private static final String TAG = "VideoPlayer";
    private final SurfaceHolder holder;
    private final Activity mContext;
    private SurfaceView mPreview;

    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    /**
     * Caller's listener, held here because setMediaListener is overridden to store it; it may stay
     * null, so each use checks it first.
     */
    private IMediaListener videoMediaListener = null;
    /**
     * Fitted preview size saved by setVideoSize(true, ...); the half and restore modes scale from
     * these, and before the first fitting they are 0.
     */
    private int originalW = 0;
    private int originalH = 0;
    /**
     * Last non-null path given to prepareAsynch, which reuses it when called with null.
     */
    private String videoFilePath;
    /**
     * Kept so the next prepareAsynch can remove it before adding a new one, so callbacks added
     * here do not pile up.
     */
    private SurfaceHolder.Callback surfaceCallback;

    public SurfaceView getmPreview() {
        return mPreview;
    }

    public VideoPlayer(Activity context, SurfaceView surfaceView, ImageButton playButton, SeekBar seekBar, TextView textDuration, TextView textTime) {
        super(playButton, seekBar, textDuration, textTime, false, null);
        // Routes audio to the music stream, so the media volume keys control it.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        super.setPlayerVideo();
        this.mContext = context;
        this.mPreview = surfaceView;
        holder = mPreview.getHolder();
        setListeners();
    }

    private MediaPlayer getAudioPlayer(){
        return this.mMediaPlayer;
    }

    /**
     * Called from both the load callback and the size callback, which may arrive in either order;
     * whichever runs second finds both flags set, fixes the surface to the video's pixel size,
     * then notifies the caller.
     */
    private void raisePlaybackReady() {
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            holder.setFixedSize(mVideoWidth, mVideoHeight);

            if(videoMediaListener != null)
                videoMediaListener.onLoaded(false, null);
        }
    }

    private void setListeners() {
        // Registered on the base class through super, because this class's own setMediaListener
        // only stores the caller's listener.
        super.setMediaListener(new IMediaListener() {
            @Override
            public void onLoaded(Boolean error, String errorMessage) {
                if(!error){
                    Log.d(TAG, "onPrepared called");
                    mIsVideoReadyToBePlayed = true;
                    raisePlaybackReady();
                }
            }

            @Override
            public void onPlayStopClick(Boolean isPlayed) {
                // A click is not forwarded at once: it installs an OnPreparedListener, so the
                // caller learns the play/stop state only when the player next reports prepared.
                mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                    if(videoMediaListener != null){
                        videoMediaListener.onPlayStopClick(isPlayed);
                    }
                });
            }
        });

        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            Log.v(TAG, "onVideoSizeChanged called");
            // MediaPlayer reports 0 while the size is unknown or there is no video; returning here
            // leaves the flag unset and avoids a zero fixed size.
            if (width == 0 || height == 0) {
                Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
                return;
            }
            mIsVideoSizeKnown = true;
            mVideoWidth = width;
            mVideoHeight = height;
            raisePlaybackReady();
        });

        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            System.out.println("MediaPlayer stack trace error :");
            System.out.println("Extra : " + extra);
            System.out.println("What : " + what);
            // Returning false marks the error as unhandled, so MediaPlayer goes on to call its
            // OnCompletionListener.
            return false;
        });
    }

    public void setmPreview(SurfaceView mPreview) {
        this.mPreview = mPreview;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        // Fits the preview to the video size, now known, before the base class handles the
        // prepared event.
        setVideoSize(true, false);
        super.onPrepared(mp);
    }

    @Override
    public void prepareAsynch(String filePath) {
        if (filePath != null)
            videoFilePath = filePath;

        // Removing the previous callback first stops repeated prepares from attaching the display
        // through several callbacks.
        if (surfaceCallback != null)
            holder.removeCallback(surfaceCallback);
        holder.addCallback(surfaceCallback = new SurfaceHolder.Callback(){

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Handles a surface that becomes available after prepareAsynch ran, when the
                    // valid-surface check below was skipped.
                    mMediaPlayer.setDisplay(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.Exception, PlaceLogEnum.Tools, mContext, e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        try {
            Uri uriPath = Uri.parse(videoFilePath);

            // Returns the player to idle, so setDataSource is accepted even after an earlier file
            // was loaded.
            mMediaPlayer.reset();

            mMediaPlayer.setDataSource(mContext, uriPath);

            // Only a valid surface is attached here; otherwise surfaceCreated attaches it later.
            if (holder.getSurface() != null && holder.getSurface().isValid())
                mMediaPlayer.setDisplay(holder);

            // Returns at once; readiness arrives later through the prepared and size callbacks.
            mMediaPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Tools, mContext, e);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.Exception, PlaceLogEnum.Tools, mContext, e);
        }
    }

    @Override
    public void setMediaListener(IMediaListener mediaListener) {
        this.videoMediaListener = mediaListener;
    }

    /**
     * The preview's layout params must be LinearLayout.LayoutParams, or each cast below throws;
     * the measured sizes are 0 until the view has been laid out.
     */
    public void setVideoSize(boolean originalSize, boolean halfSize) {
        // Example: a 1920x1080 video in a 1000x800 preview gives ratios 0.52 and 0.74, so the else
        // branch yields 1000x562; in a 1000x400 preview 0.52 > 0.37, so it becomes 711x400.
        if (originalSize) {
            // Get the dimensions of the video
            float videoWidth = getAudioPlayer().getVideoWidth();
            float videoHeight = getAudioPlayer().getVideoHeight();

            // Get the width of the preview
            float screenWidth = mPreview.getMeasuredWidth();

            // Get the height of the preview
            float screenHeight = mPreview.getMeasuredHeight();

            // Get the aspect ratio of the width relative to the height
            float aspectRatio = videoWidth / videoHeight;

            // Reuse the layout parameters of the preview
            LinearLayout.LayoutParams scaledLayoutParams = (LinearLayout.LayoutParams) mPreview.getLayoutParams();


            // Fit the video inside the preview while keeping its aspect ratio
            if ((screenWidth / videoWidth) > (screenHeight / videoHeight)) {
                // Width follows the aspect ratio
                scaledLayoutParams.width = (int) (aspectRatio * screenHeight);

                // Set the layout with the height equal to that of the preview
                scaledLayoutParams.height = (int) screenHeight;
            }
            else {
                // Set the layout with the width equal to that of the preview
                scaledLayoutParams.width = (int) screenWidth;
                // Height follows the aspect ratio
                scaledLayoutParams.height = (int) (screenWidth / aspectRatio);
            }

            // Saved so the half and restore branches scale from the fitted size, not the view's
            // current one; halving uses integer division, so 711 becomes 355.
            originalW = scaledLayoutParams.width;
            originalH = scaledLayoutParams.height;

            // Set the new parameters of the layout of the video
            mPreview.setLayoutParams(scaledLayoutParams);
        } else if (halfSize) {
            // Get the layout parameters
            LinearLayout.LayoutParams scaledLayoutParams = (LinearLayout.LayoutParams) mPreview.getLayoutParams();

            // Set the width to half the original width
            scaledLayoutParams.width = originalW/2;
            // Set the height to half the original height
            scaledLayoutParams.height = originalH/2;

            // Apply the new layout parameters
            mPreview.setLayoutParams(scaledLayoutParams);
        } else {
            // Get the layout parameters
            LinearLayout.LayoutParams scaledLayoutParams = (LinearLayout.LayoutParams) mPreview.getLayoutParams();

            // Restore the original width
            scaledLayoutParams.width = originalW;
            // Restore the original height
            scaledLayoutParams.height = originalH;

            // Apply the new layout parameters
            mPreview.setLayoutParams(scaledLayoutParams);
        }
    }
}
