package ls.wizzbe.tablette.gui.component.WebViewComponents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import ls.wizzbe.tablette.gui.activity.ExerciceActivity;

/**
 * Chrome client of the exercise web view. An HTML5 video that goes full screen is shown in the
 * full screen container in place of the normal web view part, and the end of the video brings the
 * normal part back. A file input of the page opens a file chooser, whose answer comes back through
 * ExerciceActivity.onActivityResult (request code 1).
 */
public class WizzbeWebChromeClient extends WebChromeClient {

    /**
     * Request code of the file chooser, the one that ExerciceActivity.onActivityResult answers.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    private final WizzbeWebView webView;

    private boolean isVideoFullscreen = false;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * @param activityNonVideoView the part of the screen hidden while a video is full screen
     * @param activityVideoView    the container that receives the full screen video
     * @param loadingView          the view shown while a video loads
     * @param webView              the web view whose page plays the video
     */
    public WizzbeWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, WizzbeWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;

        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);

        // The page tells the web view when its video ends, so that the full screen closes then.
        webView.loadUrl("javascript:(function(){var videos=document.getElementsByTagName('video');"
                + "for(var i=0;i<videos.length;i++){videos[i].addEventListener('ended',function(){"
                + WizzbeWebView.JAVASCRIPT_INTERFACE_NAME + ".notifyVideoEnd();});}})()");

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (isVideoFullscreen) {
            isVideoFullscreen = false;

            activityVideoView.setVisibility(View.INVISIBLE);
            activityVideoView.removeView(videoView);
            activityNonVideoView.setVisibility(View.VISIBLE);

            videoViewCallback.onCustomViewHidden();
            videoView = null;
            videoViewCallback = null;

            if (toggledFullscreenCallback != null) {
                toggledFullscreenCallback.toggledFullscreen(false);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    /**
     * The chosen file goes to the page through the callback kept by ExerciceActivity. Outside the
     * exercise screen no chooser is opened.
     */
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Context context = webView.getContext();
        if (!(context instanceof ExerciceActivity)) {
            return false;
        }
        ExerciceActivity exerciceActivity = (ExerciceActivity) context;
        exerciceActivity.setmFilePathCallback(filePathCallback);

        try {
            exerciceActivity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            exerciceActivity.setmFilePathCallback(null);
            return false;
        }
        return true;
    }
}
