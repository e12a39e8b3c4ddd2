/*
 * Checked-change listener that forwards the CompoundButton and its new checked state to
 * onSavePasswordCheckedChanged of the stored LoginActivity.
 */
package ls.wizzbe.tablette.gui.activity;

import android.widget.CompoundButton;

final class LoginCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final Object target;

    /**
     * isChecked is the state after the change and is passed through unchanged.
     */
    private final void callTarget(CompoundButton button, boolean isChecked) {

        ((LoginActivity) target).onSavePasswordCheckedChanged(button, isChecked);

    }

    public LoginCheckedChangeListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {

        this.callTarget(button, isChecked);

    }

}
