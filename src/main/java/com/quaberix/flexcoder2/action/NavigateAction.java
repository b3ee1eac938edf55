/*
 * Passes the Source value's text to the activity's dialPhone call. With no Source value nothing
 * happens, and any exception, including a null activity instance, is printed.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class NavigateAction extends Action
{
	private static String sourceKey = "Source";
	
	public NavigateAction(Context c) 
	{
		super(c, 0, Action.TYPE_NAVIGATE);
	}

	@Override
	public final String execute() 
	{
		try
		{
			ActionValue value = findValue(sourceKey);
			if(value != null)
			{
				DynamicActivity.instance.dialPhone(value.getText()); 
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
