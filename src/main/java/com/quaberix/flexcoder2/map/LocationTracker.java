/*
 * Tracks the device position. start picks the better of the cached GPS and network fixes, reports
 * it if recent, and registers a GpsListener for live updates on each enabled provider. Every
 * report, cached or live, goes through notifyLocation, which stores the point in E6 and recenters
 * the MapItem passed to start. The most recently constructed tracker is published in instance, and
 * stop unregisters the listener.
 */
package com.quaberix.flexcoder2.map;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.maps.GeoPoint;

public final class LocationTracker extends ContextWrapper {
	public static LocationTracker instance;
	private LocationManager locationManager;
	private GpsListener gpsListener;
	private MapItem listener;
	private GeoPoint current;

	boolean cachedFix = false;
	boolean started = false;

	public LocationTracker(Context base) {
		super(base);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		gpsListener = new GpsListener(this);
		instance = this;
	}

	/**
	 * Does nothing when the provider is disabled. Each enabled provider repeats the cached-fix
	 * choice, so when both are enabled a recent cached fix can be reported twice before live
	 * updates begin.
	 */
	private void requestFromProvider(String provider) {
		if (locationManager.isProviderEnabled(provider)) {

			started = true;
			Location lastGpsLocation = getLastKnown(LocationManager.GPS_PROVIDER);
			Location lastNetworkLocation = getLastKnown(LocationManager.NETWORK_PROVIDER);

			Location bestLocation = null;

			// pick the better of the two cached fixes
			if (lastGpsLocation != null && lastNetworkLocation != null) {

				if (lastNetworkLocation == null) {
					bestLocation = lastGpsLocation;

				} else {
					// Within two minutes the fixes count as the same age and accuracy decides; for
					// example, a GPS fix taken three minutes after the network fix wins outright,
					// and one taken three minutes before loses.
					final int TWO_MINUTES = 2 * 60 * 1000;
					long timeDelta = lastGpsLocation.getTime() - lastNetworkLocation.getTime();
					boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
					boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
					boolean isNewer = timeDelta > 0;

					if (isSignificantlyNewer) {
						bestLocation = lastGpsLocation;

					} else if (!isSignificantlyOlder) {
						// Accuracy is a radius in metres, so a smaller value is better; GPS at 250
						// m against network at 40 m gives 210, which counts as significantly less
						// accurate, and the int cast truncates fractions first.
						int accuracyDelta = (int) (lastGpsLocation.getAccuracy() - lastNetworkLocation.getAccuracy());
						boolean isLessAccurate = accuracyDelta > 0;
						boolean isMoreAccurate = accuracyDelta < 0;
						boolean isSignificantlyLessAccurate = accuracyDelta > 200;

						String provider1 = lastGpsLocation.getProvider();
						String provider2 = lastNetworkLocation.getProvider();
						boolean isFromSameProvider = (provider1 == null) ? provider2 == null : provider1
								.equals(provider2);

						if (isMoreAccurate) {
							bestLocation = lastGpsLocation;

						} else if (isNewer && !isLessAccurate) {
							bestLocation = lastGpsLocation;

						} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
							bestLocation = lastGpsLocation;

						} else {
							bestLocation = lastNetworkLocation;
						}

					} else {
						bestLocation = lastNetworkLocation;
					}
				}

			} else {
				if (lastGpsLocation != null) {
					cachedFix = true;

					Log.i("gpsobject", "gps loc cached find : " + lastGpsLocation.getLatitude());
					bestLocation = lastGpsLocation;
				} else if (lastNetworkLocation != null) {
					cachedFix = true;
					Log.i("gpsobject", "networkLocFind cached find : " + lastNetworkLocation.getLatitude());
					bestLocation = lastNetworkLocation;
				}
			}

			// The limit is 60 * 24 * 1000 = 1440000 ms, and a fix exactly that old is still
			// reported.
			boolean isFixRecent = true;

			// only a cached fix younger than 24 minutes is reported
			if (bestLocation != null) {
				long fixTime = bestLocation.getTime();
				long now = System.currentTimeMillis();

				Log.d("gpsobject", "cached time/ now : " + fixTime + " / " + now);
				if (now - fixTime > 60 * 24 * 1000) {
					isFixRecent = false;
				}
				
			} else {
				isFixRecent = false;
			}

			if (isFixRecent) {
				notifyLocation(bestLocation);
			}

			// Live updates arrive at most once per 1000 ms and only after 5 m of movement, on the
			// provider this call checked.
			locationManager.requestLocationUpdates(provider, 1000, 5, gpsListener);
		}
	}

	private Location getLastKnown(String provider) {
		return locationManager.getLastKnownLocation(provider);
	}

	public final void notifyLocation(Location location) {
		if (location != null) {
			// Degrees are scaled by 1E6 and truncated, so 41.5 becomes 41500000.
			current = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			if (listener != null) {
				listener.centerOnLocation(location);

			}
		}

	}

	/**
	 * The last reported fix in E6, or null before any fix.
	 */
	public final GeoPoint getCurrentPoint() {
		return current;
	}

	public final void stop() {
		gpsListener.stop();
	}

	/**
	 * Earlier updates are removed and the flags reset before re-registering, so repeated calls do
	 * not leave the old registration behind.
	 */
	public final void start(MapItem listener) {
		this.listener = listener;
		Log.i("gpsobject", "networkLocaciton started");
		try {
			gpsListener.stop();
			cachedFix = false;
			started = false;

		} catch (Exception e) {
		}

		try {
			if (locationManager == null)
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// GPS is requested before network; an exception in the first call skips the second.
			requestFromProvider(LocationManager.GPS_PROVIDER);
			requestFromProvider(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
