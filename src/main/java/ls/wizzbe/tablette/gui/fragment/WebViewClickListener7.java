package ls.wizzbe.tablette.gui.fragment;

import android.view.View;

/**
 * Sends view clicks to ExerciceWebViewFragment.reloadClicked; a wrong fragment type fails only at click
 * time.
 */
final class WebViewClickListener7
        implements View.OnClickListener {

    private final Object fragment;


    public WebViewClickListener7(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onClick(View v) {
        dispatch(v);
    }

    private final void dispatch(View v) {
        ((ExerciceWebViewFragment) fragment).reloadClicked(v);
    }

}
