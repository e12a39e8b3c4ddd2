package com.artifex.mupdfdemo;

import android.graphics.RectF;

/**
 * A text found by SearchTask: the page it is on and its places there, in page points.
 */
public class SearchTaskResult {
	public final String txt;
	public final int pageNumber;
	public final RectF[] searchBoxes;

	public SearchTaskResult(String txt, int pageNumber, RectF[] searchBoxes) {
		this.txt = txt;
		this.pageNumber = pageNumber;
		this.searchBoxes = searchBoxes;
	}
}
