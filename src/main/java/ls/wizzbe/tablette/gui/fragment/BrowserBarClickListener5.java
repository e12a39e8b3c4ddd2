/*
 * Forwards each view click, with the clicked view, to ExercicesBrowserBarFragment.handle5; the
 * stored Object is cast only when a click arrives.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.view.View;

final class BrowserBarClickListener5
        implements View.OnClickListener {

    private final Object fragment;


    public BrowserBarClickListener5(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final void onClick(View v) {
        dispatch(v);
    }

    private final void dispatch(View v) {
        ((ExercicesBrowserBarFragment) fragment)
            .handle5(v);
    }

}
