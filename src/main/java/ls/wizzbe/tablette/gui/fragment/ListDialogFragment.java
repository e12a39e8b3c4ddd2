/*
 * A dialog that shows a titled list of strings and reports the tapped position to its host
 * activity. Callers give the title and items to setMessages before the dialog is created.
 * onCreateDialog reads them back from the fragment arguments. Each tap goes through onClick to the
 * host's ListDialogListener, together with this dialog.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.utils.ErrorHandler;

public class ListDialogFragment extends DialogFragment implements DialogInterface.OnClickListener{

	/**
	 * Argument keys shared by setMessages and onCreateDialog.
	 */
	private static final String EXTRA_ITEMS = "ls.android.wizzbe.gui.fragment.items";
	private static final String EXTRA_TITLE = "ls.android.wizzbe.gui.fragment.title";
	
	/**
	 * The host activity implements this; position indexes the list passed to setMessages.
	 */
	public interface ListDialogListener {
		void onDialogItemClick(DialogFragment dialog, int position);
	}

	// L'activité qui va gérer les évènements de l'alertDialog
	private ListDialogListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement the listener, the error is displayed and mListener
			// stays null.
			mListener = (ListDialogListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.ClassCastException, PlaceLogEnum.Gui,
					activity, e);
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index of the tapped item in the list.
		mListener.onDialogItemClick(this, which);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title and items come only from these arguments, so setMessages must be called first.
		Bundle args = getArguments();
		// On récupère l'argument de l'activité

		// Construction de notre popup
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Set the dialog title
		builder.setTitle(args.getString(EXTRA_TITLE)).setItems(
				args.getStringArray(EXTRA_ITEMS), this);

		// Create the AlertDialog object and return it

		return builder.create();
	}
	
	public void setMessages(String title, List<String> desiredList) {
		// Message de notre popup
		String[] items = (String[]) desiredList.toArray(new String[desiredList
				.size()]);

		Bundle args = new Bundle();
		args.putString(EXTRA_TITLE, title);
		args.putStringArray(EXTRA_ITEMS, items);
		// Kept as arguments, which survive the fragment being recreated, unlike plain fields.
		setArguments(args);
	}

}
