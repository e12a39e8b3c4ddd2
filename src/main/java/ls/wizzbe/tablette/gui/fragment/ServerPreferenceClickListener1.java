package ls.wizzbe.tablette.gui.fragment;

import android.preference.Preference;

/**
 * Routes preference clicks to ServerPreferenceFragment.onResetProxyWifiClicked and returns its result, which tells
 * Android whether the click was consumed.
 */
final class ServerPreferenceClickListener1
        implements Preference.OnPreferenceClickListener {

    private final Object fragment;


    public ServerPreferenceClickListener1(Object fragment) {
        this.fragment = fragment;
    }


    @Override public final boolean onPreferenceClick(Preference preference) {
        return dispatch(preference);
    }

    private final boolean dispatch(Preference preference) {
        return ((ServerPreferenceFragment) fragment)
            .onResetProxyWifiClicked(preference);
    }

}
