/*
 * Forwards each non-null location update to the LocationTracker it was built with, which also
 * supplies the LocationManager used to unregister it; provider enable, disable and status events
 * are ignored.
 */
package com.quaberix.flexcoder2.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public final class GpsListener implements LocationListener {

	private LocationTracker tracker;
	private boolean running = false;

	public GpsListener(LocationTracker tracker) {
		this.tracker = tracker;
	}

	/**
	 * Removes this listener from every provider it was registered with, so start can call it
	 * before registering again.
	 */
	public final void stop() {
		running = false;
		((LocationManager) tracker.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public final void onLocationChanged(Location location) {

		if (location != null && tracker != null) {
			tracker.notifyLocation(location);
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {

	}

	@Override
	public final void onProviderEnabled(String provider) {

	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
