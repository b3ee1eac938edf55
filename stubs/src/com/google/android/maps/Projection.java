// Stand-in for the map library's Projection (com.google.android.maps), as map/*.java use it:
// turns a GeoPoint into view pixels and back (Web Mercator, 256 px tiles) for the MapView's
// current centre and zoom.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double worldSize(int zoom) {
		return 256.0 * (1L << zoom);
	}

	static double worldX(int longitudeE6, int zoom) {
		return (longitudeE6 / 1E6 / 360.0 + 0.5) * worldSize(zoom);
	}

	static double worldY(int latitudeE6, int zoom) {
		double lat = Math.toRadians(Math.max(-85.05, Math.min(85.05, latitudeE6 / 1E6)));
		return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * worldSize(zoom);
	}

	/** Fills out (or a new Point when out is null) with the view pixel of the point and returns it. */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint c = mapView.center;
		int z = mapView.zoom;
		out.x = (int) Math.round(worldX(in.getLongitudeE6(), z) - worldX(c.getLongitudeE6(), z) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6(), z) - worldY(c.getLatitudeE6(), z) + mapView.getHeight() / 2.0);
		return out;
	}

	/** The GeoPoint under view pixel x, y. */
	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.center;
		int z = mapView.zoom;
		double size = worldSize(z);
		double wx = worldX(c.getLongitudeE6(), z) + x - mapView.getWidth() / 2.0;
		double wy = worldY(c.getLatitudeE6(), z) + y - mapView.getHeight() / 2.0;
		double lon = (wx / size - 0.5) * 360.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
