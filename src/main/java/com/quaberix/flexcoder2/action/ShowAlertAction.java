/*
 * Shows the Source text through the activity's showMessageAsync with an empty title. With no
 * Source nothing is shown, and errors are swallowed.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class ShowAlertAction extends Action
{
	/*<property name="Source" type="string" desc="the value for the alert"/>*/
	
	private static String sourceKey = "Source";
	
	public ShowAlertAction(Context context)
	{
		super(context,0,Action.TYPE_SHOW_ALERT);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			ActionValue sourceAvt = getActionValue(sourceKey);
			if(sourceAvt != null)
			{
				String sourceMsg = sourceAvt.getValue();
				// This is the same call ShowMessageAction makes.
				DynamicActivity.instance.showMessageAsync("", sourceMsg); 
			}
		}
		catch(Exception ex)
		{
			
		}
    	return null;
	}
}
