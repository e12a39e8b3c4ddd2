/*
 * Runnable that binds an int, an ImageButton, an Activity and an ImageView, then on each run
 * passes them to RessourcesUtils._lambda$_ls_wizzbe_tablette_utils_RessourcesUtils_lambda$3.
 */
package ls.wizzbe.tablette.utils;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;

final class _$Lambda$347 implements Runnable {
    private final int value;
    private final Object imageButton;
    private final Object activity;
    private final Object imageView;

    private final void dispatch() {
        // The call order differs from the constructor: the int moves to third place, after the
        // button and activity, so edits must keep both orders straight.
        RessourcesUtils._lambda$_ls_wizzbe_tablette_utils_RessourcesUtils_lambda$3((ImageButton) this.imageButton, (Activity) this.activity, this.value, (ImageView) this.imageView);
    }

    public _$Lambda$347(int value, Object imageButton, Object activity, Object imageView) {
        this.value = value;
        this.imageButton = imageButton;
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
