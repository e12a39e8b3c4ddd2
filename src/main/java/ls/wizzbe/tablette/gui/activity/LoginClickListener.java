/*
 * View click listener sending each click and its view to onSignInClick on the stored
 * LoginActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {

    /**
     * Cast per click; a wrong type fails only on the first click.
     */
    private final Object target;

    private final void callTarget(View view) {

        ((LoginActivity) target).onSignInClick(view);

    }

    public LoginClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        this.callTarget(view);

    }

}
