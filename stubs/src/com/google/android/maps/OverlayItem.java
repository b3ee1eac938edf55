// Stand-in for the map library's OverlayItem (com.google.android.maps), as map/*.java use it:
// a marked point of an ItemizedOverlay.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint point;
	private Drawable marker;

	/** title and snippet: this stand-in shows neither. */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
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
