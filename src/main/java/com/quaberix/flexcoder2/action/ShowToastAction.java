/*
 * Passes the Source text to the activity's single-argument showMessage rather than the
 * asynchronous titled form. Nothing is shown without Source, exceptions are ignored, and null is
 * returned.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class ShowToastAction extends Action
{
	private static String sourceKey = "Source";
	
	public ShowToastAction(Context context)
	{
		super(context,0,Action.TYPE_SHOW_TOAST);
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
				DynamicActivity.instance.showMessage(sourceMsg);
			}
		}
		catch(Exception ex)
		{
			
		}
    	return null;
	}
}
