/*
 * Wraps the system LocationManager for GpsItem. startSearch registers one GpsListener for each
 * enabled GPS or network provider. stopSearch switches the listener off and unregisters it.
 * bestLastLocation picks between the two providers' last known fixes. The constructor replaces the
 * owner's lastLocation with an empty GPS-provider Location, so GpsItem reports 0 coordinates
 * instead of null until a fix is set. It also opens the system location settings when a dialog's
 * positive button is pressed.
 */
package com.quaberix.flexcoder2.items;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;

final class LocationFinder extends ContextWrapper implements DialogInterface.OnClickListener
{
	final GpsItem owner;
	android.location.LocationManager locationManager;
	android.location.LocationListener listener=new GpsListener(this);
	boolean usedCache=false;
	boolean searching=false;
	
	public LocationFinder(GpsItem item,android.content.Context context)
	{
		super(context);
		owner=item;
		locationManager=(android.location.LocationManager)getSystemService(android.content.Context.LOCATION_SERVICE);
		listener = new GpsListener(this);
        owner.lastLocation = new Location(android.location.LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Registers only enabled providers; minTime 0 and minDistance 0 request every update, and the
	 * method always returns null.
	 */
	private Location requestUpdates(String provider)
	{
		if(locationManager.isProviderEnabled(provider))
		{
			searching=true;
			locationManager.requestLocationUpdates(provider, 0, 0, listener);
		}
		return null;
	}
	
	private Location lastKnown(String provider)
	{
		return locationManager.getLastKnownLocation(provider);
	}
	
	/**
	 * Also resets usedCache and searching, so isSearching stays false until startSearch finds an
	 * enabled provider.
	 */
	public void stopSearch()
	{
		((GpsListener)listener).setListening(false);
		locationManager.removeUpdates(listener);
		usedCache=false;
		searching=false;
	}
	
	public boolean isSearching(){return searching;}
	
	/**
	 * attempts to quess the best possible position(cached) so far
	 */
	public Location bestLastLocation()
	{
		Location lastGpsLoc=lastKnown(android.location.LocationManager.GPS_PROVIDER);
		Location lastNetworkLoc=lastKnown(android.location.LocationManager.NETWORK_PROVIDER);
		
		// Only here do both providers have a fix to compare; the branches below handle a single
		// fix or none.
		if(lastGpsLoc!=null&&lastNetworkLoc!=null)
		{
			if (lastNetworkLoc == null) return lastGpsLoc;
	        // Decide whether the GPS reading is better than the network reading
	        long timeDelta;
	        boolean isSignificantlyNewer,isSignificantlyOlder,isNewer;
	        // A two-minute window decides first, e.g. GPS time 1000000 and network time 850000
	        // give 150000 > 120000, so GPS wins outright.
	        timeDelta = lastGpsLoc.getTime() - lastNetworkLoc.getTime();
	        isSignificantlyNewer=timeDelta > 120000L;
	        isSignificantlyOlder=timeDelta < -120000L;
	        isNewer=timeDelta > 0;

	        if (isSignificantlyNewer) return lastGpsLoc;
	        else if (isSignificantlyOlder) return lastNetworkLoc;

	        // Accuracy is in meters, truncated to int; e.g. GPS 30 against network 50 gives -20,
	        // more accurate, so GPS is returned. Above 200 counts as significantly less accurate.
	        int accuracyDelta = (int) (lastGpsLoc.getAccuracy() - lastNetworkLoc.getAccuracy());
	        boolean isMoreAccurate=accuracyDelta < 0,
	        isLessAccurate=accuracyDelta > 0,
	        isSignificantlyLessAccurate=accuracyDelta > 200,
	        sameProvider=isSameProvider(lastGpsLoc.getProvider(),lastNetworkLoc.getProvider());

	        // Determine location quality using a combination of timeliness and accuracy
	        if (isMoreAccurate)return lastGpsLoc;
	        else if (isNewer&&!isLessAccurate)return lastGpsLoc;
	        else if (isNewer&&!isSignificantlyLessAccurate&&sameProvider)return lastGpsLoc;
	        else return lastNetworkLoc;
		}
		else if(lastGpsLoc!=null)
		{
			// usedCache is set only when just one provider had a fix.
			usedCache=true;
			android.util.Log.i("gpsobject","gps loc cached find : "+lastGpsLoc.getLatitude());
			return lastGpsLoc;
		}
		else if(lastNetworkLoc!=null)
		{
			usedCache=true;
			android.util.Log.i("gpsobject","networkLocFind cached find : "+lastNetworkLoc.getLatitude());
			return lastNetworkLoc;
		}
		// Null when neither provider has a last known location.
		return null;
	}
	
	public void startSearch()
	{
		// Fetches the manager again if it is null.
		if(locationManager==null)locationManager=(android.location.LocationManager) getSystemService(android.content.Context.LOCATION_SERVICE);
		requestUpdates(android.location.LocationManager.GPS_PROVIDER);
		requestUpdates(android.location.LocationManager.NETWORK_PROVIDER);
	}
	
	/**
	 * Returns true if the two providers are the same
	 */
	private static boolean isSameProvider(String provider1,String provider2)
	{
		// Two null providers count as the same; null against non-null does not.
		if (provider1 == null) {
		return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	@Override
	public void onClick(DialogInterface dialog,int which)
	{
		// The neutral button and any other button do nothing.
		switch(which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				break;
		}
	}
}
