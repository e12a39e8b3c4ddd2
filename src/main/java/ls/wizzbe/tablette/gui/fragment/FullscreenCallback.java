package ls.wizzbe.tablette.gui.fragment;

import ls.wizzbe.tablette.gui.component.WebViewComponents.WizzbeWebChromeClient;

/**
 * Forwards fullscreen toggles from the chrome client to ExerciceWebViewFragment.setFullscreen, passing
 * the new state unchanged.
 */
final class FullscreenCallback
        implements WizzbeWebChromeClient.ToggledFullscreenCallback {

    private final Object fragment;


    public FullscreenCallback(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void toggledFullscreen(boolean fullscreen) {
        dispatch(fullscreen);
    }

    private final void dispatch(boolean fullscreen) {
        ((ExerciceWebViewFragment) fragment).setFullscreen(fullscreen);
    }

}
