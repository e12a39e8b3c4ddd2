/*
 * Checks the settings reached from the login screen's menu through the security code screen.
 * typeSecurityCode opens that screen from the menu, types a code and presses connect. With the
 * right code, SettingsActivity is started and the security screen finishes; with a wrong one, a
 * refusal alert shows and nothing is started. The first test then changes the server address
 * through the preference's own dialog and reloads the saved server list to check host and port.
 */
package ls.wizzbe.tablette;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.gui.activity.SettingsActivity;
import ls.wizzbe.tablette.gui.dialogActivity.SecuritySettingActivity;
import ls.wizzbe.tablette.gui.fragment.ServerPreferenceFragment;
import ls.wizzbe.tablette.tasks.LoadServersTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings behind the security code: the code is the box's parameter "password" (1234). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends BoxTest {

    /**
     * Created before each test by startLogin.
     */
    private LoginActivity login;

    @Before
    public void startLogin() {
        login = openLoginScreen().get();
    }

    /** Login menu -> security screen with the code typed -> its "connect" button. */
    private SecuritySettingActivity typeSecurityCode(String code) {
        shadowOf(login).clickMenuItem(R.id.action_settings);
        // Robolectric only records the intent; the security screen is built from it just after.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SecuritySettingActivity.class.getName(), intent.getComponent().getClassName());
        SecuritySettingActivity security = Robolectric.buildActivity(SecuritySettingActivity.class, intent).setup().get();
        ((EditText) security.findViewById(R.id.security_code)).setText(code);
        security.findViewById(R.id.security_sign_in_button).performClick();
        return security;
    }

    @Test
    public void rightCodeOpensSettingsWhereTheServerChangeIsSaved() {
        SecuritySettingActivity security = typeSecurityCode("1234");
        Intent[] started = new Intent[1];
        // getNextStartedActivity hands each intent out only once, so the polled value is kept in a
        // one-element array, which the lambda can write to.
        waitFor("the settings screen", () -> (started[0] = shadowOf(security).getNextStartedActivity()) != null);
        assertEquals(SettingsActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(security.isFinishing());

        // The server address preference, changed through its own dialog as a user does it.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started[0]).setup();
        ServerPreferenceFragment fragment = (ServerPreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
        EditTextPreference server = (EditTextPreference) fragment.findPreference("preference_server_servername");
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Finds the server preference's row by identity in the list's adapter.
        int position = 0;
        while (list.getAdapter().getItem(position) != server) {
            position++;
        }
        // Clicking the row opens the preference's edit dialog, which becomes the latest dialog.
        list.performItemClick(null, position, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Typed as "localhost:port"; the positive button stores it.
        server.getEditText().setText("localhost:" + box.getPort());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Paused before servers.json is read back, as the screen would be when left.
        settings.pause();

        // servers.json, read back as the next start reads it.
        ServerVO.setInstance(null);
        // The singleton was cleared just before, so the values checked come from the file and not
        // from memory.
        new LoadServersTask(context()).loadServerList();
        assertEquals("http://localhost", ServerVO.getInstance().getHost());
        assertEquals(box.getPort(), ServerVO.getInstance().getPort());
    }

    @Test
    public void wrongCodeIsRefused() {
        SecuritySettingActivity security = typeSecurityCode("4321");
        String refused = security.getString(R.string.security_error_message);
        waitFor("the refusal", () -> {
            // Every shown dialog is searched, not only the latest, for a showing alert whose
            // message is the refusal text.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing() && refused.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    return true;
                }
            }
            return false;
        });
        // On refusal, no screen is started and the security screen stays open.
        assertNull(shadowOf(security).getNextStartedActivity());
        assertFalse(security.isFinishing());
    }
}
