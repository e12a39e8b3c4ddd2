package com.artifex.mupdfdemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows the adapter's view of the current page over its whole area; a horizontal fling turns to
 * the next or previous page. A page view is settled (posted after layout) when it becomes the
 * current one or the area changes size, and unsettled when it is replaced.
 */
public class ReaderView extends AdapterView<Adapter> {
	private Adapter mAdapter;
	private int mCurrent;
	private View mChild;
	private boolean mSettlePending;
	private final GestureDetector mGestureDetector;

	public ReaderView(Context context) {
		this(context, null);
	}

	public ReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				if (velocityX < 0) {
					moveToNext();
				} else {
					moveToPrevious();
				}
				return true;
			}
		});
	}

	public int getDisplayedViewIndex() {
		return mCurrent;
	}

	/** Shows page i; outside the pages, or on the page already shown, nothing changes. */
	public void setDisplayedViewIndex(int i) {
		if (mAdapter == null || i < 0 || i >= mAdapter.getCount() || (i == mCurrent && mChild != null)) {
			return;
		}
		View old = mChild;
		mCurrent = i;
		mChild = mAdapter.getView(i, null, this);
		addViewInLayout(mChild, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		if (old != null) {
			removeViewInLayout(old);
			post(new ReaderViewLambda2(this, old));
		}
		mSettlePending = true;
		requestLayout();
		invalidate();
	}

	public void moveToNext() {
		setDisplayedViewIndex(mCurrent + 1);
	}

	public void moveToPrevious() {
		setDisplayedViewIndex(mCurrent - 1);
	}

	/** The view has become the current page and has its size. */
	protected void onSettle(View v) {
	}

	/** The view is no longer shown. */
	protected void onUnsettle(View v) {
	}

	void notifySettle(View v) {
		onSettle(v);
	}

	void notifyUnsettle(View v) {
		onUnsettle(v);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		mChild = null;
		mCurrent = 0;
		setDisplayedViewIndex(0);
	}

	@Override
	public View getSelectedView() {
		return mChild;
	}

	@Override
	public void setSelection(int position) {
		setDisplayedViewIndex(position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mChild != null) {
			mChild.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mChild != null) {
			mChild.layout(0, 0, right - left, bottom - top);
			if (changed || mSettlePending) {
				mSettlePending = false;
				post(new ReaderViewLambda1(this, mChild));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
