package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

/**
 * One page of the document: the core renders it into a bitmap that fits the view, drawn centred,
 * with the search hits of the page highlighted over it.
 */
public class PageView extends View {
	private static final int HIGHLIGHT_COLOR = 0x802572AC;
	private final MuPDFCore mCore;
	private final Paint mSearchPaint = new Paint();
	private int mPageNumber;
	private PointF mSize;
	private Bitmap mEntire;
	private RectF[] mSearchBoxes;

	public PageView(Context c, MuPDFCore core) {
		super(c);
		mCore = core;
		mSearchPaint.setColor(HIGHLIGHT_COLOR);
	}

	public void setPage(int page) {
		mPageNumber = page;
		mSize = mCore.getPageSize(page);
		mEntire = null;
		mSearchBoxes = null;
		invalidate();
	}

	public int getPage() {
		return mPageNumber;
	}

	/** Rectangles in page points, or null for none. */
	public void setSearchBoxes(RectF[] searchBoxes) {
		mSearchBoxes = searchBoxes;
		invalidate();
	}

	/** Renders the page again at the view's current size. */
	public void update() {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = getScale();
		int width = Math.max(1, Math.round(mSize.x * scale));
		int height = Math.max(1, Math.round(mSize.y * scale));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCore.drawPage(bitmap, mPageNumber, width, height);
		mEntire = bitmap;
		invalidate();
	}

	public void releaseBitmaps() {
		mEntire = null;
		invalidate();
	}

	private float getScale() {
		return Math.min(getWidth() / mSize.x, getHeight() / mSize.y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mEntire == null) {
			return;
		}
		float scale = getScale();
		canvas.save();
		canvas.translate((getWidth() - mSize.x * scale) / 2, (getHeight() - mSize.y * scale) / 2);
		canvas.drawBitmap(mEntire, null, new RectF(0, 0, mSize.x * scale, mSize.y * scale), null);
		if (mSearchBoxes != null) {
			for (RectF box : mSearchBoxes) {
				canvas.drawRect(box.left * scale, box.top * scale, box.right * scale, box.bottom * scale, mSearchPaint);
			}
		}
		canvas.restore();
	}
}
