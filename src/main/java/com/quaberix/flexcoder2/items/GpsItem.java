/*
 * Keeps the latest device location for scripts and runs location requests for a GetLocationAction.
 * requestFix stops any running search and aborts a pending timeout. A cached fix at most one
 * second old answers at once with a success event. Otherwise LocationFinder starts provider
 * updates and a GpsTimeoutTask is scheduled for 20 seconds, or an error fires when no provider
 * could start. Properties read latitude and longitude from lastLocation, which setLocation and the
 * timeout task update.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import java.util.Timer;

public final class GpsItem extends FlexItemView
{
	/**
	 * Set by the constructor, so it points at the most recently built GpsItem.
	 */
	public static GpsItem instance=null;
	
	LocationFinder locator;
	GpsTimeoutTask timeoutTask;
	Handler handler;
	Context context;
	Location lastLocation=null;
	com.quaberix.flexcoder2.action.GetLocationAction callback;
	boolean searching=false;
	
	public GpsItem(Context context,ItemInfo info)
	{
		super(context,info,1);
		this.context=context;
		typeName=systemGpsType;
		instance=this;
	}
	
	/**
	 * Age is compared inclusively in milliseconds, e.g. fix time 10000, now 10800, howFresh 1000
	 * gives 800 ≤ 1000, so it is fresh; a null location is never fresh.
	 */
	static boolean isFresh(Location location,long howFresh)
	{
		if(location==null)return false;
            long t=location.getTime();
            long now=System.currentTimeMillis();
            android.util.Log.d("gpsobject","cached time/ now : "+t+" / "+now);
            if(now-t<=howFresh)
            {
                return true;
            }

            return false;
	}
	
	@Override
	public String getPropertyValue(String name)
	{
		String s=super.getPropertyValue(name);
		// The coordinate property joins the values as "latitude;longitude".
		if(s!=null)return s;
		else if(name.compareTo(coordinateKey)==0)return lastLocation!=null?lastLocation.getLatitude()+";"+lastLocation.getLongitude():null;
		else if(name.compareTo(latitudeKey)==0)return lastLocation!=null?lastLocation.getLatitude()+"":null;
		else if(name.compareTo(longitudeKey)==0)return lastLocation!=null?lastLocation.getLongitude()+"":null;
		else return null;
	}
	
	public void setLocation(Location location)
	{
		lastLocation=location;
	}
	
	public void requestFix(com.quaberix.flexcoder2.action.GetLocationAction action)
	{
		try
		{
			// A null action returns before anything changes, so the previous callback stays in
			// place.
			if(action==null)return;
			callback=action;
			callback.fireEvent(EventBinding.onStartEvent);
	        Location bestLocation=null;
	
	        android.util.Log.w("gpsobject "+getClass().getName(),"requested new");
	        handler=null;
				
			if (locator == null){ locator = new LocationFinder(this,this.context); }
			// Clears listeners from an earlier request before checking the cache or starting
			// again.
			locator.stopSearch();
			searching=false;
            bestLocation=locator.bestLastLocation();
            // Aborts the earlier timer so it cannot fire events into this request.
            if(timeoutTask!=null)timeoutTask.abort();
			
			if(isFresh(bestLocation,1000))
	        {
	            android.util.Log.i("gpsobject "+getClass().getName(),"ON SUCCESS ,cached data is updated");
	            lastLocation=bestLocation;
	            callback.fireEvent(EventBinding.onSuccessEvent);
	        }
	        else
	        {
	            locator.startSearch();
	            // True only if at least one of the GPS or network providers was enabled.
	            if(locator.isSearching())
	            {
	                timeoutTask=new GpsTimeoutTask(this);
	                // Each request gets its own Timer; the task fires once after 20000 ms.
	                new Timer().schedule(timeoutTask,20000);
	            }
	            else
	            {
		    		if(callback!=null)
		    		{
		            android.util.Log.e("g_SEARCHpsobject "+getClass().getName(),"ON ERROR , no provider no cache data");
		            callback.fireEvent(EventBinding.onErrorEvent);
		    		}
	            }
	        }
		}
		catch(SecurityException ex)
		{
    		// Missing location permission surfaces as an error event rather than an exception.
    		if(callback!=null)callback.fireEvent(EventBinding.onErrorEvent);
		}
    }
	
	/**
	 * Both getters return 0 when no location is held.
	 */
	public double getLatitude(){return lastLocation!=null?lastLocation.getLatitude():0;}
	public double getLongitude(){return lastLocation!=null?lastLocation.getLongitude():0;}
	public Location getLocation(){return lastLocation;}
}
