/*
 * Touch listener forwarding each MotionEvent and its view to onPasswordTouch of the stored
 * LoginActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.MotionEvent;
import android.view.View;

final class LoginTouchListener implements View.OnTouchListener {

    private final Object target;

    private final boolean callTarget(View view, MotionEvent event) {

        // Returned as is; under View.OnTouchListener, true means the listener consumed the event.
        return ((LoginActivity) target).onPasswordTouch(view, event);

    }

    public LoginTouchListener(Object target) {
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        return this.callTarget(view, event);

    }

}
