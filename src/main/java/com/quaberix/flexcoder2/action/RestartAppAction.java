/*
 * Restarts the app: it finishes the running activity, launches the package's launch intent, then
 * ends the process.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import android.content.Intent;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;

public final class RestartAppAction extends Action
{	
	public RestartAppAction(Context context)
	{
		super(context,0,Action.TYPE_RESTART_APP);
	}
	
    @Override
    public final String execute()
	{
    	try
    	{
    		DynamicActivity.instance.finish();
    		
    		// getLaunchIntentForPackage returns null when the package has no launch entry;
    		// addFlags then throws and the catch prints it.
    		Intent i = DynamicActivity.instance.getBaseContext().getPackageManager()
    	     		.getLaunchIntentForPackage(DynamicActivity.instance.getBaseContext().getPackageName());
    	    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of the
    	    // launched activity.
    	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    DynamicActivity.instance.startActivity(i);
    		// System.exit(0) ends the process once the new launch has been requested.
    		System.exit(0);
    		
    		
    		Intent mStartActivity = DynamicActivity.instance.getBaseContext().getPackageManager()
	     		.getLaunchIntentForPackage(DynamicActivity.instance.getBaseContext().getPackageName());
    	    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    DynamicActivity.instance.startActivity(mStartActivity);
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	return null;
	}
    
    @Override
    public final String toString()
	{
		String label = displayName;
		if(label.compareTo("") == 0)
		{
			label = super.toString();
		}
		return label;
	}
}
