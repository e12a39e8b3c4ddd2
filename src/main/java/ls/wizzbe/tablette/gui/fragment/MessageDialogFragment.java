/*
 * Builds a confirmation dialog from arguments stored by either setMessages overload, which must be
 * called before the dialog is shown, because onCreateDialog reads getArguments. The title is a
 * literal string when one was given, and a string resource otherwise. The message and OK label are
 * always resources. Only the positive button is wired back: it calls onDialogPositiveClick on the
 * host activity. The negative button has no listener and just closes the dialog.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.utils.ErrorHandler;

public class MessageDialogFragment extends DialogFragment implements android.content.DialogInterface.OnClickListener {

	private final static String EXTRA_TITLE = "ls.android.wizzbe.gui.fragment.title";
	private final static String EXTRA_TITLE_RES = "ls.android.wizzbe.gui.fragment.titleRes";
	private final static String EXTRA_MESSAGE_RES = "ls.android.wizzbe.gui.fragment.message";
	private final static String EXTRA_OK_TEXT_RES = "ls.android.wizzbe.gui.fragment.ok";

    public interface MessageDialogListener {
		public void onDialogPositiveClick(DialogFragment dialog);
	}

	/**
	 * Host activity cast in onAttach; it stays null if the host does not implement the interface.
	 */
	private MessageDialogListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Use the host activity as the MessageDialogListener so we can send events to it
			mListener = (MessageDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, report the error
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.ClassCastException, PlaceLogEnum.Gui, activity, e);
		}
	}

	/**
	 * This listener is registered only for the positive button, so which is not checked.
	 */
	public void onClick(DialogInterface dialog, int which) {

		mListener.onDialogPositiveClick(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle _savedInstanceState) {

		Bundle b = getArguments();
		// use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A string title, if present, takes precedence over the title resource id.
		if (b.containsKey(EXTRA_TITLE))
			builder.setTitle(b.getString(EXTRA_TITLE));
		else
			builder.setTitle(b.getInt(EXTRA_TITLE_RES));
		builder.setMessage(b.getInt(EXTRA_MESSAGE_RES));

		builder.setPositiveButton(b.getInt(EXTRA_OK_TEXT_RES), this);
		builder.setNegativeButton(R.string.alert_dialog_cancel_button, null);
		// create the AlertDialog object and return it
		return builder.create();
	}

	public void setMessages(int _titleRes, int _content, int _ok) {

		Bundle bdle = new Bundle();
		bdle.putInt(EXTRA_TITLE_RES, _titleRes);
		bdle.putInt(EXTRA_MESSAGE_RES, _content);
		bdle.putInt(EXTRA_OK_TEXT_RES, _ok);
		setArguments(bdle);
	}

	/**
	 * Replaces any earlier arguments, so only one of the two title forms is ever stored.
	 */
	public void setMessages(String _title, int _content, int _ok) {

		Bundle bdle = new Bundle();
		bdle.putString(EXTRA_TITLE, _title);
		bdle.putInt(EXTRA_MESSAGE_RES, _content);
		bdle.putInt(EXTRA_OK_TEXT_RES, _ok);
		setArguments(bdle);
	}

}
