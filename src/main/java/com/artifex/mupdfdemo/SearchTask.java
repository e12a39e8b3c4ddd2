package com.artifex.mupdfdemo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.AsyncTask;

import ls.wizzbe.tablette.R;

/**
 * Looks for a text page after page, off the UI thread, from a start page in one direction (1 or
 * -1), under a progress dialog whose cancel stops the search. The first page with a hit goes to
 * onTextFound; when there is none an alert says so.
 */
public abstract class SearchTask {
	private final Context mContext;
	private final MuPDFCore mCore;
	private AsyncTask<Void, Void, SearchTaskResult> mSearchTask;

	public SearchTask(Context context, MuPDFCore core) {
		mContext = context;
		mCore = core;
	}

	protected abstract void onTextFound(SearchTaskResult result);

	public void stop() {
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
	}

	void onProgressCancel(DialogInterface dialog) {
		stop();
	}

	/**
	 * searchPage is the page of the previous hit of this text, or -1: the search then starts on
	 * the page shown (displayPage), otherwise on the page after that hit in the direction given.
	 */
	public void go(final String text, final int direction, int displayPage, final int searchPage) {
		stop();
		final int startIndex = searchPage == -1 ? displayPage : searchPage + direction;
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(mContext.getString(R.string.exercice_pdf_searching));
		progressDialog.setOnCancelListener(new SearchTaskLambda1(this));

		mSearchTask = new AsyncTask<Void, Void, SearchTaskResult>() {
			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected SearchTaskResult doInBackground(Void... params) {
				int index = startIndex;
				while (0 <= index && index < mCore.countPages() && !isCancelled()) {
					RectF[] searchHits = mCore.searchPage(index, text);
					if (searchHits.length > 0) {
						return new SearchTaskResult(text, index, searchHits);
					}
					index += direction;
				}
				return null;
			}

			@Override
			protected void onPostExecute(SearchTaskResult result) {
				progressDialog.dismiss();
				if (result != null) {
					onTextFound(result);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(searchPage == -1 ? R.string.exercice_pdf_text_not_found : R.string.exercice_pdf_no_further_occurrences);
					builder.setPositiveButton(R.string.alert_dialog_ok_button, null);
					builder.create().show();
				}
			}

			@Override
			protected void onCancelled() {
				progressDialog.dismiss();
			}
		};
		mSearchTask.execute();
	}
}
