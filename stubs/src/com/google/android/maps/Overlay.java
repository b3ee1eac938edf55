// Stand-in for the map library's Overlay (com.google.android.maps), as map/*.java use it:
// something a MapView draws over the map and lets see its touches.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Draws; true asks to be drawn again right away (the stand-in redraws on each move anyway). */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** True when the overlay used the touch, so the map does not pan with it. */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	/** A tap at pixel x, y of the map; true when the overlay took it. */
	boolean tap(int x, int y, MapView mapView) {
		return false;
	}
}
