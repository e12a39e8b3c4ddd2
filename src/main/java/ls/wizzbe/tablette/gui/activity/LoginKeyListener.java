/*
 * Key listener passing each key event, with its view and key code, to onEnterKeyPressed of the
 * stored LoginActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.KeyEvent;
import android.view.View;

final class LoginKeyListener implements View.OnKeyListener {

    private final Object target;

    private final boolean callTarget(View view, int keyCode, KeyEvent event) {

        // The result is returned unchanged; under View.OnKeyListener, true means the listener
        // consumed the event.
        return ((LoginActivity) target).onEnterKeyPressed(view, keyCode, event);

    }

    public LoginKeyListener(Object target) {
        this.target = target;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {

        return this.callTarget(view, keyCode, event);

    }

}
