/*
 * A spinner view that draws the loading bitmap rotated around the view's center. A Timer, created
 * when the view is attached and cancelled when it is detached, runs SpinTask to advance the angle.
 * dispatchDraw draws the bitmap at the current angle and schedules the next redraw.
 */
package com.quaberix.flexcoder2.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.quaberix.flexcoder2.activities.DrawableIds;

import java.util.Timer;
import java.util.TimerTask;

public final class LoadingView extends View {
	/**
	 * Written by SpinTask on the Timer thread and read by dispatchDraw on the UI thread.
	 */
	int angle = 0;
	private Bitmap image;
	private int imageWidth;
	private int imageHeight;
	private int viewWidth = 0;
	private int viewHeight = 0;
	Timer timer;
	TimerTask spinTask;

	public LoadingView(Context context) {
		super(context);
		imageWidth = 0;
		imageHeight = 0;
		// Zero is a fully transparent color, so only the bitmap shows.
		setBackgroundColor(0);
		image = BitmapFactory.decodeResource(getResources(), DrawableIds.loading);
		// decodeResource returns null when the image cannot be decoded. Sizes then stay 0 and
		// nothing is drawn.
		if (image != null) {
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			getBackground().setBounds(0, 0, imageWidth, imageHeight);
			setMeasuredDimension(imageWidth, imageHeight);
		}
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Every 80 ms the angle grows by 30 degrees, so one full turn takes 12 ticks, 960 ms. The
		// timer runs only while the view is attached.
		timer = new Timer();
		spinTask = new SpinTask(this);
		timer.schedule(spinTask, 80L, 80L);
	}

	@Override
	protected final void onDetachedFromWindow() {
		// Stops SpinTask. A new Timer is created on each attach, since a cancelled Timer cannot be
		// reused.
		timer.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		if (image != null) {
			canvas.save();
			// Moves the origin to the center and rotates around it. Drawing at minus half the
			// image size centers the image on that point: a 100x100 view with a 40x40 image gives
			// pivot (50,50) and drawing from (-20,-20).
			canvas.translate(viewWidth / 2, viewHeight / 2);
			canvas.rotate(angle);
			canvas.drawBitmap(image, -imageWidth / 2, -imageHeight / 2, null);
			canvas.restore();
		}
		super.dispatchDraw(canvas);
		// Redraws every 80 ms, as SpinTask turns the image, only while the view is drawn.
		this.postInvalidateDelayed(80);
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Stores the size that dispatchDraw uses to find the center.
		viewWidth = right - left;
		viewHeight = bottom - top;
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
