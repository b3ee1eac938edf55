// Stand-in for the map library's MapView (com.google.android.maps), as map/*.java use it: a plain
// ViewGroup (no map tiles, no MapActivity needed) keeping centre, zoom, satellite and street-view
// flags and its overlays; it draws the overlays over a plain background, pans with a drag, zooms
// with a pinch, hands taps to the overlays and pins MODE_MAP children to their GeoPoint.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	volatile GeoPoint center = new GeoPoint(0, 0);
	volatile int zoom = MIN_ZOOM;
	private boolean satellite;
	private boolean streetView;
	private boolean builtInZoomControls;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final ScaleGestureDetector scaleDetector;
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	private final Runnable relayout = new Runnable() {
		public void run() {
			moved();
		}
	};

	/**
	 * apiKey is ignored here, and no MapActivity is needed, whereas the map library's MapView
	 * needs a MapActivity to host it and a valid key to show tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				controller.setZoom(zoom + (int) Math.round(Math.log(detector.getScaleFactor()) / Math.log(2)));
			}
		});
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int BOTTOM_CENTER = 81;

		/**
		 * mode is never read in this stub. Any child with a point is pinned to it, whatever its
		 * mode, whereas the map library places MODE_VIEW children at view coordinates instead.
		 */
		public int mode = MODE_MAP;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/**
	 * This stub shows no zoom buttons, unlike the map library. The flag only lets a pinch change
	 * the zoom.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	/**
	 * Only the plain background colour changes here. The map library swaps to satellite imagery.
	 */
	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/**
	 * The flag is only stored here and draws nothing, unlike the map library, which outlines
	 * street-view coverage.
	 */
	public void setStreetView(boolean on) {
		streetView = on;
		invalidate();
	}

	public boolean isStreetView() {
		return streetView;
	}

	/** Centre or zoom changed: lay the pinned children out again and redraw, on the UI thread. */
	void moved() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			requestLayout();
			invalidate();
		} else {
			post(relayout);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).point != null) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				projection.toPixels(lp.point, p);
				if (lp.alignment == LayoutParams.BOTTOM_CENTER) {
					p.x -= w / 2;
					p.y -= h;
				}
				child.layout(p.x, p.y, p.x + w, p.y + h);
			} else {
				child.layout(0, 0, w, h);
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.BOTTOM_CENTER);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.BOTTOM_CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(46, 74, 46) : Color.rgb(232, 228, 216));
		long when = System.currentTimeMillis();
		// Each overlay is drawn once, with shadow false. The map library calls draw twice per
		// frame, first with shadow true and then false.
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false, when);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this))
				return true;
		}
		if (builtInZoomControls)
			scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1 || scaleDetector.isInProgress())
				break;
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)
				dragging = true;
			if (dragging) {
				center = projection.fromPixels(Math.round(getWidth() / 2f - (event.getX() - lastX)),
						Math.round(getHeight() / 2f - (event.getY() - lastY)));
				lastX = event.getX();
				lastY = event.getY();
				moved();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).tap((int) event.getX(), (int) event.getY(), this))
						return true;
				}
				performClick();
			}
			break;
		}
		return true;
	}
}
