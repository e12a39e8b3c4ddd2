/*
 * Shows incoming video frames, or a static image centered on black when no frame exists yet.
 * Creating the surface draws once and registers the view with the AmsipTask singleton, and
 * destroying it unregisters the view and recycles the frame bitmap. A producer calls
 * lockIncomingImage(width, height) to get a bitmap, fills it, then calls unlockIncomingImage to
 * draw it scaled to fit. The running flag, set by the surface callbacks, makes both calls do
 * nothing while the surface is not available.
 */
package com.beldanix.amsip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ls.wizzbe.tablette.R;

public class VideoDisplay extends SurfaceView {
	
	private final String mTag = "VideoDisplay";
	
	/**
	 * True only between a surfaceCreated that found an AmsipTask and the next surfaceDestroyed; it
	 * gates frame locking and drawing.
	 */
	private boolean running = false;
	private Bitmap mIncomingImage;
	private Rect orig = null, dest = null;
	private final Bitmap mStaticImage;
	private final SurfaceHolder holder;
	
	/**
	 * Constructor used for layout inflation; it does the same work as the single-argument
	 * constructor.
	 */
	public VideoDisplay(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mStaticImage = BitmapFactory
				.decodeResource(getResources(), R.drawable.ic_launcher);
		holder = getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
			}

			@SuppressLint("WrongCall")
			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				try {
					// Paints the current state once, normally the static image because no frame
					// has arrived, so the surface is not left blank.
					Canvas c = arg0.lockCanvas(null);
					onDraw(c);
					arg0.unlockCanvasAndPost(c);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				AmsipTask amsipTask = AmsipTask.getAmsipTask();
				// With no task the view is not registered and running stays false, so
				// lockIncomingImage returns null.
				if (amsipTask == null)
					return;
				amsipTask.setvideodisplay(VideoDisplay.this);
				running = true;
				Log.i(mTag, "videoout: VideoDisplay provided");
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				AmsipTask amsipTask = AmsipTask.getAmsipTask();
				if (amsipTask == null)
					return;
				running = false;
				Log.i(mTag, "videoout: VideoDisplay removed");
				amsipTask.setvideodisplay(null);
				if (mIncomingImage != null)
					mIncomingImage.recycle();
				mIncomingImage = null;
			}
		});
	}

	public VideoDisplay(Context context) {
		super(context);
		mStaticImage = BitmapFactory
				.decodeResource(getResources(), R.drawable.ic_launcher);
		holder = getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
			}

			@SuppressLint("WrongCall")
			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				try {
					Canvas c = arg0.lockCanvas(null);
					onDraw(c);
					arg0.unlockCanvasAndPost(c);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				AmsipTask amsipTask = AmsipTask.getAmsipTask();
				if (amsipTask == null)
					return;
				amsipTask.setvideodisplay(VideoDisplay.this);
				running = true;
				Log.i(mTag, "videoout: VideoDisplay provided (2)");
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				AmsipTask amsipTask = AmsipTask.getAmsipTask();
				if (amsipTask == null)
					return;
				running = false;
				Log.i(mTag, "videoout: VideoDisplay removed");
				amsipTask.setvideodisplay(null);
				if (mIncomingImage != null)
					mIncomingImage.recycle();
				mIncomingImage = null;
			}
		});
	}

	/**
	 * Euclid's algorithm, for example gcd(12, 8) becomes gcd(8, 4), then gcd(4, 0), which returns
	 * 4.
	 */
	private static int gcd(int a, int b) {
		if (b == 0)
			return a;
		return gcd(b, a % b);
	}

	private void reduce(int numerator, int denominator) {
		int gcd = gcd(numerator, denominator);
		int mNumerator = numerator / gcd;
		int mDenominator = denominator / gcd;
	}

	public Bitmap lockIncomingImage(int width, int height) {
		if (!running) {
			return null;
		}
		// The bitmap is reused while frames keep the same size, so a run of 320x240 frames
		// allocates once, and a switch to 640x480 recycles the old bitmap and allocates a new one.
		if (mIncomingImage == null || mIncomingImage.getWidth() != width
				|| mIncomingImage.getHeight() != height) {
			if (mIncomingImage != null)
				mIncomingImage.recycle();
			mIncomingImage = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		}
		return mIncomingImage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// If the static image failed to decode, only black is drawn.
		if (mStaticImage == null) {
			canvas.drawColor(Color.BLACK);
			return;
		}
		if (mIncomingImage == null) {

			// center the static image on a black background
			int left = (getWidth() - mStaticImage.getWidth()) / 2;
			int top = (getHeight() - mStaticImage.getHeight()) / 2;
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(mStaticImage, left, top, null);

		} else {
			int w = mIncomingImage.getWidth(), h = mIncomingImage.getHeight();
			int dw = getWidth(), dh = getHeight();
			// Fits the frame inside the view with its aspect ratio kept, using long products to
			// avoid int overflow. A 320x240 frame in a 1080x1920 view compares 259200 with 614400,
			// so dh = 1080*240/320 = 810 and top = (1920-810)/2 = 555.
			if ((long) dw * h <= (long) dh * w)
				dh = (int) ((long) dw * h / w);
			else
				dw = (int) ((long) dh * w / h);
			int left = (getWidth() - dw) / 2;
			int top = (getHeight() - dh) / 2;
			int right = left + dw;
			int bottom = top + dh;
			// The two Rects are created once and then reset for each frame, so drawing allocates
			// nothing.
			if (orig == null || dest == null) {
				orig = new Rect(0, 0, mIncomingImage.getWidth(),
						mIncomingImage.getHeight());
				dest = new Rect(left, top, right, bottom);
			} else {
				orig.set(0, 0,mIncomingImage.getWidth(),
						mIncomingImage.getHeight());
				dest.set(left, top, right, bottom);
			}
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(mIncomingImage, orig, dest, null);
		}
	}

	/**
	 * Synchronized so that concurrent callers on this view draw one at a time. An exception from
	 * locking or drawing is printed, not thrown.
	 */
	@SuppressLint("WrongCall")
	synchronized public void unlockIncomingImage() {
		try {
			if (!running)
				return;
			Canvas c = holder.lockCanvas(null);
			onDraw(c);
			holder.unlockCanvasAndPost(c);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
