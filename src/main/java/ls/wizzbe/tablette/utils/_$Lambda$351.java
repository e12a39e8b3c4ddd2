/*
 * Dialog click listener that binds a boolean and a CheckBoxPreference, then on each click calls
 * MessageDispatcher.revertCertPreferenceOnNo with them plus the dialog and button index.
 */
package ls.wizzbe.tablette.utils;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

final class _$Lambda$351 implements DialogInterface.OnClickListener {
    private final boolean flag;
    private final Object preference;

    private final void dispatch(DialogInterface dialogInterface, int i) {
        // The preference is passed before the flag, the reverse of constructor order; the
        // preference is cast here, so a wrong type fails on click.
        MessageDispatcher.revertCertPreferenceOnNo((CheckBoxPreference) this.preference, this.flag, dialogInterface, i);
    }

    public _$Lambda$351(boolean flag, Object preference) {
        this.flag = flag;
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dispatch(dialogInterface, i);
    }
}
