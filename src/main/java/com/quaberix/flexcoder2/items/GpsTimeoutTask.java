/*
 * Fires once after the delay set by requestFix and closes the search with whatever cached fix
 * exists. An aborted task does nothing. Otherwise it marks the owner as searching, switches the
 * listener on, accepts the best last location if it is at most 360000 ms old, and fires success or
 * error on the owner's callback.
 */
package com.quaberix.flexcoder2.items;

import android.location.Location;

import java.util.TimerTask;

final class GpsTimeoutTask extends TimerTask
{
	final GpsItem owner;
	boolean cancelled=false;
	
	GpsTimeoutTask(GpsItem item)
	{
		owner=item;
	}
	
	/**
	 * Only sets the flag; the Timer still calls run, which then returns at once.
	 */
	public void abort(){cancelled=true;}
	
	@Override
	public void run()
	{
		if(cancelled)return;
		owner.searching=true;
		((GpsListener)owner.locator.listener).setListening(true);
		Location bestLocation=owner.locator.bestLastLocation();
		// 360000 ms is six minutes, much looser than the one-second limit requestFix applies.
		boolean success=owner.isFresh(bestLocation,360000);
		if(success)owner.lastLocation=bestLocation;
		if(owner.callback!=null)
		{
			if(success)
			{
		        android.util.Log.i("gpsobject "+getClass().getName(),"ON SUCCESS , no real data , but 60 min cached data");
				owner.callback.fireEvent(EventBinding.onSuccessEvent);
			}
			else
			{
		        android.util.Log.e("gpsobject "+getClass().getName(),"ON ERROR , no real data ,no cache data");
				owner.callback.fireEvent(EventBinding.onErrorEvent);
			}
		} 
	}
}
