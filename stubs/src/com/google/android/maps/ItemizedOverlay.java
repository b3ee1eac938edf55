// Stand-in for the map library's ItemizedOverlay (com.google.android.maps), as map/RouteOverlay.java
// uses it: draws the markers of its items and reports a tap on one by its index.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds so that the bottom centre of the drawable sits on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	/** Reads the items again through size() and createItem(i). */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	protected abstract OverlayItem createItem(int i);

	public abstract int size();

	private Drawable markerOf(OverlayItem item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		for (OverlayItem item : items) {
			Drawable marker = markerOf(item);
			if (marker == null)
				continue;
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/** Called with the index of the tapped item; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	boolean tap(int x, int y, MapView mapView) {
		Point p = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable marker = markerOf(items.get(i));
			if (marker == null)
				continue;
			mapView.getProjection().toPixels(items.get(i).getPoint(), p);
			if (marker.getBounds().contains(x - p.x, y - p.y))
				return onTap(i);
		}
		return false;
	}
}
