// Stand-in for the map library's MapController (com.google.android.maps), as map/*.java use it:
// moves and zooms its MapView (no animation; may be called from any thread).
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.moved();
	}

	public void setZoom(int zoomLevel) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.moved();
	}

	/** Zooms to the closest level at which the spans (microdegrees) around the centre fit the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int w = mapView.getWidth();
		int h = mapView.getHeight();
		if (w <= 0 || h <= 0)
			return;
		int lat = mapView.center.getLatitudeE6();
		int z = MapView.MAX_ZOOM;
		while (z > MapView.MIN_ZOOM
				&& (lonSpanE6 / 1E6 / 360.0 * Projection.worldSize(z) > w
				|| Projection.worldY(lat - latSpanE6 / 2, z) - Projection.worldY(lat + latSpanE6 / 2, z) > h))
			z--;
		setZoom(z);
	}
}
