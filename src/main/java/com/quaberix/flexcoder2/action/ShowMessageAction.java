/*
 * Displays the Source text via showMessageAsync with an empty title string. A missing Source shows
 * nothing, any exception is ignored, and null is returned.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class ShowMessageAction extends Action
{
	private static String sourceKey = "Source";
	
	public ShowMessageAction(Context context)
	{
		super(context,0,Action.TYPE_SHOW_MESSAGE);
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
				DynamicActivity.instance.showMessageAsync("", sourceMsg);
			}
		}
		catch(Exception ex)
		{
			
		}
    	return null;
	}
}
