/*
 * Zooming and panning both work by editing the view's image matrix. onTouchEvent first switches
 * the view to matrix scaling with the shown matrix copied over. It then passes every event to the
 * scale detector, pans on one-finger moves and records the last touch point. reset returns to the
 * earlier scale type.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.quaberix.flexcoder2.callbacks.CellListener;
import com.quaberix.flexcoder2.callbacks.ImageLoadCallback;

/**
 * The image view of a picture item. The image loader sets its bitmap; with autoScaling on (the
 * item's "Zooming Enable") the image can be zoomed with two fingers and panned with one. Inside a
 * grid cell, the cellListener hears when a zoom starts and ends and when the pan reaches an edge.
 */
public final class ItemView extends ImageView {

	public boolean autoScaling = false;
	CellListener cellListener;
	private float lastX;
	private float lastY;
	private ScaleGestureDetector scaleDetector;
	// the scale type in use before zooming started, restored by reset
	private ScaleType fitType;

	public ItemView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Works on a copy and sets it back, as the view's own matrix is not changed in
				// place.
				Matrix matrix = new Matrix(getImageMatrix());
				// Scaling about the fingers' focus keeps the point between them fixed: factor 1.1
				// at (100, 50) grows the image by a tenth around that point.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (cellListener != null)
					cellListener.onScaleStart();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				if (cellListener != null)
					cellListener.onScaleFinish();
			}
		});
	}

	/** No load reports to the callback, so it is not kept. */
	public final void setImageLoadCallback(ImageLoadCallback callback) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!autoScaling) {
			// Without zooming, touches get the ImageView's normal handling.
			return super.onTouchEvent(event);
		}

		// zooming starts from the image as it is shown now
		if (getScaleType() != ScaleType.MATRIX) {
			Matrix shown = new Matrix(getImageMatrix());
			fitType = getScaleType();
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(shown);
		}

		scaleDetector.onTouchEvent(event);
		// Pans only while a single finger moves and no pinch is running, so the end of a pinch
		// does not also move the image.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress())
			pan(event.getX() - lastX, event.getY() - lastY);
		// the finger that stays down is the one the next move is measured from
		int index = (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
		// The point is recorded on every event, including the first down, so the first move is
		// measured from where the finger landed.
		lastX = event.getX(index);
		lastY = event.getY(index);
		return true;
	}

	/**
	 * Moves the image by dx, dy, no further than its edges go on an axis where it is larger than
	 * the view, and tells the cell listener which edges are reached.
	 */
	private void pan(float dx, float dy) {
		if (getDrawable() == null)
			return;
		Matrix matrix = new Matrix(getImageMatrix());
		RectF shown = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		matrix.mapRect(shown);
		// The image may move right only until its left edge reaches 0 and left only until its
		// right edge reaches the view's width. With a view 100 wide, an image from -50 to 150 and
		// dx 80: min(50, 80) = 50, then max(-50, 50) = 50, so it moves by 50.
		dx = shown.width() <= getWidth() ? 0 : Math.max(getWidth() - shown.right, Math.min(-shown.left, dx));
		dy = shown.height() <= getHeight() ? 0 : Math.max(getHeight() - shown.bottom, Math.min(-shown.top, dy));
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
		// An edge counts as reached when, after the move, it lies on or inside the view's border
		// on that side.
		if (cellListener != null) {
			if (shown.left + dx >= 0)
				cellListener.onImageLeft();
			if (shown.right + dx <= getWidth())
				cellListener.onImageRight();
			if (shown.top + dy >= 0)
				cellListener.onImageTop();
			if (shown.bottom + dy <= getHeight())
				cellListener.onImageBottom();
		}
	}

	/**
	 * Clears the shown image and any zoom before a new image is loaded.
	 */
	public final void reset() {
		if (fitType != null) {
			setScaleType(fitType);
			fitType = null;
		}

		setImageDrawable(null);
	}

	/**
	 * The loader has recycled the bitmap, so the view lets go of it.
	 */
	public final void release() {
		setImageDrawable(null);
	}
}
