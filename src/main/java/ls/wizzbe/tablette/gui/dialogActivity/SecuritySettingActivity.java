package ls.wizzbe.tablette.gui.dialogActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.gui.activity.SettingsActivity;
import ls.wizzbe.tablette.utils.DataException;
import ls.wizzbe.tablette.utils.RessourcesUtils;

/**
 * Gate in front of SettingsActivity. It asks for a security code, refreshes the parameters from
 * the server when it is reachable, then checks the code with RessourcesUtils.
 */
public class SecuritySettingActivity extends Activity
{

	private EditText	edSecurityCode;

	private Button	btnConnect;

	private TextView			tvLoginStatusMessage;

	boolean onEyeTouch(View v, MotionEvent event)
	{

		try
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Holding the eye at the right end of the field shows the code in clear text, and
				// releasing or cancelling hides it again. If the field has no right drawable this
				// throws, and the catch lets the touch through.
				if (event.getRawX() >= (edSecurityCode.getRight() - edSecurityCode.getCompoundDrawables()[2].getBounds().width()) + 185)
				{
					edSecurityCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_show_prod_blue, 0);
					edSecurityCode.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					edSecurityCode.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
					edSecurityCode.setHintTextColor(Color.GRAY);
					edSecurityCode.setSelection(edSecurityCode.getText().length());
					// Returning true consumes the touch, so the field does not react to it as
					// well.
					return true;
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				if (event.getRawX() >= (edSecurityCode.getRight() - edSecurityCode.getCompoundDrawables()[2].getBounds().width()) + 185)
				{
					edSecurityCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_show_prod_gray, 0);
					edSecurityCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					edSecurityCode.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
					edSecurityCode.setHintTextColor(Color.GRAY);
					edSecurityCode.setSelection(edSecurityCode.getText().length());
					return true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Definie l'évènement au click sur le bouton oeil pour afficher le mot de passe en clair
	 */
	private void setEdSecurityCodeShowPassEvent()
	{
		edSecurityCode.setOnTouchListener((v, event) -> {
			return onEyeTouch(v, event);
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the activity is brought to the front of an existing task and is not its root, this
		// copy closes.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			if (!isTaskRoot())
			{
				finish();
				return;
			}
		}
		setContentView(R.layout.activity_security_setting);

		setTitle(getString(R.string.security_title_activity));

		// Set up the login form.
		edSecurityCode = (EditText) findViewById(R.id.security_code);
		setEdSecurityCodeShowPassEvent();
		tvLoginStatusMessage = (TextView) findViewById(R.id.security_status_message);

		btnConnect = (Button) findViewById(R.id.security_sign_in_button);
		btnConnect.setOnClickListener((v) -> {
			onConnectClick(v);
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	void onConnectClick(View v)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btnConnect.getWindowToken(), 0);

		attemptCheckSecurityCode();
	}

	/**
	 * Vérifie si le code sécurité de l'utilisateur est possible
	 */
	private void attemptCheckSecurityCode()
	{
		// Network access is not allowed on the Android main thread, so the server check runs on a
		// worker thread.
		btnConnect.setEnabled(false);
		new Thread(() -> {
			checkServerInBackground(this);
		}).start();
	}

	/**
	 * Rafraîchit les paramètres si le serveur répond, puis contrôle le code sur le thread UI.
	 * 
	 * @param activity
	 */
	void checkServerInBackground(Activity activity)
	{
		// When offline or the server cannot be reached, the refresh is skipped but the code is
		// still checked.
		if (RessourcesUtils.isOnline(getApplicationContext()))
		{
			if (WebRequest.serverIsReachable(activity))
			{
				WebRequest.getParamsInfo(getApplicationContext(), false, false, true);
			}
		}

		// Back on the UI thread, because validation touches views.
		activity.runOnUiThread(() -> {

			btnConnect.setEnabled(true);
			validateSecurityCode();

		});
	}

	/**
	 * Valide que le code sécurité est renseigné puis le contrôle
	 */
	void validateSecurityCode()
	{
		// Reset errors.
		View focusView = null;
		btnConnect.setError(null);
		edSecurityCode.setError(null);

		boolean cancel = false;

		// Check for a valid security code.
		if (TextUtils.isEmpty(edSecurityCode.getText()))
		{
			edSecurityCode.setError(getString(R.string.security_error_field_code_required));
			cancel = true;
			focusView = edSecurityCode;
		}

		if (cancel)
		{
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		}
		else
		{
			// Show the status message and check the code.
			tvLoginStatusMessage.setText(R.string.login_progress_signing_in);
			
			checkSecutiryCode(edSecurityCode.getText().toString());
		}
	}

	/**
	 * Reprend la logique d'une opération de connexion d'utilisateur
	 * 
	 * @param code
	 */
	private void checkSecutiryCode(String code)
	{
		boolean codeIsGood = RessourcesUtils.checkSecurityCode(code);

		if (codeIsGood)
		{
			loginSuccess();
		}
		else
		{
			// The error text travels as the exception message and becomes the dialog text.
			showLoginError(new Exception(getString(R.string.security_error_message)));
		}
	}

	/**
	 * Affiche l'erreur en cas d'échec de connexion à l'utilisateur
	 * 
	 * @param e : L'exception liée à l'erreur
	 */
	private void showLoginError(Exception e)
	{
		String alertWizzmeterErrorMsg = null;

		if (e instanceof DataException)
		{
			getString(R.string.security_error_message);
		}
		else
		{
			alertWizzmeterErrorMsg = e.getMessage();
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder.setMessage(alertWizzmeterErrorMsg).setTitle(getString(R.string.security_error_title)).setNegativeButton(getString(R.string.security_action_change_infos), null);

		// show it
		alertDialogBuilder.show();
		edSecurityCode.requestFocus();
	}

	/**
	 * Ouvre l'écran des paramètres et ferme celui-ci.
	 */
	private void loginSuccess()
	{
		// Finishing after the start removes this screen from the back stack, so Back from settings
		// does not return here.
		Intent settingIntent = new Intent(this, SettingsActivity.class);
		startActivity(settingIntent);
		finish();
	}

	@Override
	protected void onPause()
	{
		// Leaving the screen closes it, so the code has to be entered again on every visit.
		super.onPause();
		finish();
	}

	@Override
	protected void onResume()
	{
		// Park le contexte en cours pour la conf
		AppData.setCurrentContext(this);

		// Cache de base le mot de passe puis ajoute un oeil pour le voir
		edSecurityCode = (EditText) findViewById(R.id.security_code);
		// Each resume resets the field to hidden text with the gray eye, the same state as after
		// releasing the eye.
		edSecurityCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_show_prod_gray, 0);
		edSecurityCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edSecurityCode.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		edSecurityCode.setHintTextColor(Color.GRAY);
		edSecurityCode.setSelection(edSecurityCode.getText().length());
		super.onResume();

	}

}
