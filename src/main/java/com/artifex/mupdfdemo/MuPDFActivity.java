package com.artifex.mupdfdemo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.ErrorHandler;

/**
 * Shows the PDF document of the selected exercise page by page (a fling turns the page), with a
 * search bar that goes to the next or previous page holding the text and highlights it there.
 */
public class MuPDFActivity extends Fragment {
	private MuPDFCore core;
	private MuPDFReaderView mDocView;
	private View mSearchButton;
	private View mCancelButton;
	private EditText mSearchText;
	private View mSearchBack;
	private View mSearchFwd;
	private boolean mSearchModeOn = false;
	private SearchTask mSearchTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_exercice_pdfviewer, container, false);

		mDocView = (MuPDFReaderView) view.findViewById(R.id.exercice_pdf_reader);
		mSearchButton = view.findViewById(R.id.exercice_pdf_search_button);
		mCancelButton = view.findViewById(R.id.exercice_pdf_search_cancel);
		mSearchText = (EditText) view.findViewById(R.id.exercice_pdf_search_text);
		mSearchBack = view.findViewById(R.id.exercice_pdf_search_back);
		mSearchFwd = view.findViewById(R.id.exercice_pdf_search_forward);

		mSearchButton.setOnClickListener(new MuPDFActivityLambda6(this));
		mCancelButton.setOnClickListener(new MuPDFActivityLambda7(this));
		mSearchText.setOnEditorActionListener(new MuPDFActivityLambda9(this));
		mSearchText.setOnKeyListener(new MuPDFActivityLambda10(this));
		mSearchBack.setOnClickListener(new MuPDFActivityLambda11(this));
		mSearchFwd.setOnClickListener(new MuPDFActivityLambda12(this));

		try {
			// The PDF of the selected exercise, already decrypted when the content was launched.
			DocumentVO pdfDoc = AppData.getSelectedExercice().getDocument(DocumentVO.DocType.Pdf);
			core = new MuPDFCore(pdfDoc.getFilePath(getActivity()));
			mDocView.setAdapter(new MuPDFPageAdapter(getActivity(), core));
			mSearchTask = new SearchTask(getActivity(), core) {
				@Override
				protected void onTextFound(SearchTaskResult result) {
					mDocView.setDisplayedViewIndex(result.pageNumber);
					mDocView.setSearchResult(result);
				}
			};
			// Search is offered only once the document is open.
			mSearchButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Gui, getActivity(), e);
		}

		if (AppData.getExerciceActivity() != null) {
			AppData.getExerciceActivity().setBackBtDisable(false);
		}

		return view;
	}

	@Override
	public void onDestroy() {
		if (mSearchTask != null) {
			mSearchTask.stop();
		}
		if (core != null) {
			core.onDestroy();
		}
		core = null;
		super.onDestroy();
	}

	/**
	 * True while the search bar is open (the host then keeps the keyboard up).
	 */
	public boolean ismSearchModeOn() {
		return mSearchModeOn;
	}

	/**
	 * Renders the current page again, at the size the view takes once the layout in progress is
	 * done.
	 */
	public void reloadCurrentPage() {
		mDocView.reloadCurrentPage();
	}

	private void searchModeOn() {
		if (!mSearchModeOn) {
			mSearchModeOn = true;
			mSearchButton.setVisibility(View.GONE);
			mCancelButton.setVisibility(View.VISIBLE);
			mSearchText.setVisibility(View.VISIBLE);
			mSearchBack.setVisibility(View.VISIBLE);
			mSearchFwd.setVisibility(View.VISIBLE);
			mSearchText.requestFocus();
			showKeyboard();
		}
	}

	private void searchModeOff() {
		if (mSearchModeOn) {
			mSearchModeOn = false;
			hideKeyboard();
			mSearchButton.setVisibility(View.VISIBLE);
			mCancelButton.setVisibility(View.GONE);
			mSearchText.setVisibility(View.GONE);
			mSearchBack.setVisibility(View.GONE);
			mSearchFwd.setVisibility(View.GONE);
			mSearchTask.stop();
			mDocView.setSearchResult(null);
		}
	}

	/**
	 * Searches the typed text from the page shown, or past the last hit of that same text,
	 * forwards (1) or backwards (-1).
	 */
	private void search(int direction) {
		hideKeyboard();
		String text = mSearchText.getText().toString();
		SearchTaskResult r = mDocView.getSearchResult();
		int searchPage = (r != null && r.txt.equals(text)) ? r.pageNumber : -1;
		mSearchTask.go(text, direction, mDocView.getDisplayedViewIndex(), searchPage);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchText, 0);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
	}

	// Search button: opens the search bar.
	void onSearchButtonClick(View v) {
		searchModeOn();
	}

	// Cancel button: closes the search bar and clears the highlighted hits.
	void onCancelButtonClick(View v) {
		searchModeOff();
	}

	// Search key of the soft keyboard.
	boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search(1);
		}
		return false;
	}

	// Enter key of a hardware keyboard.
	boolean onSearchKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			search(1);
		}
		return false;
	}

	// Previous hit.
	void onSearchBackClick(View v) {
		search(-1);
	}

	// Next hit.
	void onSearchForwardClick(View v) {
		search(1);
	}
}
