/*
 * Location listener for a LocationFinder that writes through finder.owner to the GPS item. Every
 * fix replaces lastLocation. The listening flag, cleared through setListening(false), lets the
 * timeout abort and the success event happen once per request.
 */
package com.quaberix.flexcoder2.items;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Feeds every fix into the GPS item. The first fix after a request reports On Success to the
 * requesting action and stops its timeout; once the request is answered (listening set, by a fix
 * or by the timeout) later fixes only update the location.
 */
final class GpsListener implements LocationListener {

	final LocationFinder owner;
	private boolean listening = false;

	GpsListener(LocationFinder finder) {
		owner = finder;
	}

	public void setListening(boolean listening) {
		this.listening = listening;
	}

	@Override
	public void onLocationChanged(Location location) {
		GpsItem item = owner.owner;
		item.lastLocation = location;

		if (!listening) {
			listening = true;

			if (item.timeoutTask != null) {
				item.timeoutTask.abort();
			}

			// No requesting action: the fix only updates the location.
			if (item.callback != null) {
				item.callback.fireEvent(EventBinding.onSuccessEvent);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
