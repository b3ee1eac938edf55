// Stand-in for the map library's OverlayItem (com.google.android.maps), as map/*.java use it:
// a marked point of an ItemizedOverlay.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint point;
	final String title;
	final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The marker, whatever the state bits; null when none was set. */
	public Drawable getMarker(int stateBitset) {
		return marker;
	}
}
