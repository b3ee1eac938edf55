/*
 * Fetches directions between two coordinates on its own thread for a RouteOverlay. run builds a
 * query on baseUrl with saddr and daddr as latitude,longitude pairs, downloads it, decodes the
 * polyline reply into a PathData and passes that to overlay.setRoute.
 */
package com.quaberix.flexcoder2.map;

final class DirectionsFetcher extends Thread
{
	/** Base address of the directions service; tests point it at the stubs/server stand-in. */
	public static String baseUrl = "http://maps.google.com/";
	final RouteOverlay overlay;
	private final double startLat;
	private final double startLong;
	private final double endLat;
	private final double endLong;
	DirectionsFetcher(RouteOverlay overlay, double startLat, double startLong, double endLat, double endLong) {
		this.overlay=overlay;
		this.startLat=startLat;
		this.startLong=startLong;
		this.endLat=endLat;
		this.endLong=endLong;
	}
	public void run()
	{
		try
		{
			
			// Any failure is swallowed, and the overlay keeps its current route.
			PathData p = PolylineUtils.decodePolyline(PolylineUtils.fetchUrl(new StringBuffer().append(baseUrl).append("maps?output=dragdir").append("&saddr=")
					.append(Double.toString(startLat)).append(",").append(Double.toString(startLong)).append("&daddr=")
					.append(Double.toString(endLat)).append(",").append(Double.toString(endLong)).append("&dirflg=d").toString()));
			overlay.setRoute(p);
		}
		catch (Exception e)
		{}
	}
}
