/*
 * Builds one AlertDialog around an inflated form in the constructor and reuses it on each show
 * call. The caller sets the OK and cancel listeners and then calls show. The package-private
 * handlers serve the button, cancel and editor listeners created with this object. The OK path
 * reads the two fields and the checkbox, and both cancel paths reach the cancel listener. Both
 * listeners must be set before the user answers, because the handlers call them directly.
 */
package ls.wizzbe.tablette.gui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import ls.wizzbe.tablette.R;

/**
 * Asks the login and password that a proxy requires, and whether to remember them. The answer
 * goes to the OK listener; closing the dialog in any other way goes to the cancel listener.
 */
public class ProxyAuthenticationDialog {

    public interface OkListener {
        void onOk(String username, String password, boolean remember);
    }

    public interface CancelListener {
        void onCancel();
    }

    private final AlertDialog dialog;
    private final TextView usernameView;
    private final TextView passwordView;
    private final CheckBox rememberView;
    private OkListener okListener;
    private CancelListener cancelListener;

    public ProxyAuthenticationDialog(Context context, String host, String realm) {
        // The parent is null because setView below makes the dialog the container of this view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_proxy_authentication, null);
        usernameView = (TextView) view.findViewById(R.id.proxy_authentication_username);
        passwordView = (TextView) view.findViewById(R.id.proxy_authentication_password);
        rememberView = (CheckBox) view.findViewById(R.id.proxy_authentication_remember);
        // "Done" on the keyboard, in the password field, answers as the OK button does.
        passwordView.setOnEditorActionListener(new ProxyAuthenticationEditorActionListener(this));

        // The title's string takes two arguments, the host first and then the realm.
        dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.proxy_authentication_title, host, realm))
                .setView(view)
                .setPositiveButton(R.string.alert_dialog_ok_button, new ProxyAuthenticationFirstClickListener(this))
                .setNegativeButton(R.string.alert_dialog_cancel_button, new ProxyAuthenticationSecondClickListener(this))
                .setOnCancelListener(new ProxyAuthenticationCancelListener(this))
                .create();
    }

    public void setOkListener(OkListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void show() {
        // The focus is moved only after show, once the dialog's views are on screen.
        dialog.show();
        usernameView.requestFocus();
    }

    boolean onPasswordEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Clicking the OK button keeps Done on the same path as a tap: the OK listener is
            // called and the dialog closes.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            return true;
        }
        // Other actions return false, so the text view keeps its default handling for them.
        return false;
    }

    void onOkClick(DialogInterface dialogInterface, int which) {
        // The checkbox is read at click time; an empty field gives an empty string, not null.
        okListener.onOk(usernameView.getText().toString(), passwordView.getText().toString(), rememberView.isChecked());
    }

    void onCancelClick(DialogInterface dialogInterface, int which) {
        cancelListener.onCancel();
    }

    void onDialogCancel(DialogInterface dialogInterface) {
        // A back press or a touch outside the dialog arrives here, so the cancel listener hears
        // these as well as the Cancel button.
        cancelListener.onCancel();
    }
}
