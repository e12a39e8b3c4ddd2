package ls.wizzbe.tablette.gui.fragment;

import android.view.View;

/**
 * Sends view clicks to ExerciceWebViewFragment.goBackClicked; a wrong fragment type fails only at click
 * time.
 */
final class WebViewClickListener5
        implements View.OnClickListener {

    private final Object fragment;


    public WebViewClickListener5(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onClick(View v) {
        dispatch(v);
    }

    private final void dispatch(View v) {
        ((ExerciceWebViewFragment) fragment).goBackClicked(v);
    }

}
