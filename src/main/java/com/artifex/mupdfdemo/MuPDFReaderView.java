package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The reader over MuPDF page views: a settled page is rendered with the search hits that fall on
 * it, an unsettled one lets its bitmap go.
 */
public class MuPDFReaderView extends ReaderView {
	private SearchTaskResult mSearchResult;

	public MuPDFReaderView(Context context) {
		super(context);
	}

	public MuPDFReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchTaskResult getSearchResult() {
		return mSearchResult;
	}

	/** Keeps the search result (null: none) and highlights it if it is on the page shown. */
	public void setSearchResult(SearchTaskResult result) {
		mSearchResult = result;
		PageView pageView = (PageView) getSelectedView();
		if (pageView != null) {
			pageView.setSearchBoxes(getSearchBoxes(pageView.getPage()));
		}
	}

	/** Renders the page shown again, once the layout in progress is done. */
	public void reloadCurrentPage() {
		post(new MuPDFReaderViewLambda1(this));
	}

	void updateCurrentPage() {
		PageView pageView = (PageView) getSelectedView();
		if (pageView != null) {
			pageView.update();
		}
	}

	private RectF[] getSearchBoxes(int page) {
		if (mSearchResult != null && mSearchResult.pageNumber == page) {
			return mSearchResult.searchBoxes;
		}
		return null;
	}

	@Override
	protected void onSettle(View v) {
		PageView pageView = (PageView) v;
		pageView.setSearchBoxes(getSearchBoxes(pageView.getPage()));
		pageView.update();
	}

	@Override
	protected void onUnsettle(View v) {
		((PageView) v).releaseBitmaps();
	}
}
