/*
 * Returns the Source text with leading and trailing whitespace removed. It returns null when
 * Source is missing, its value is null, or anything throws.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class TrimStringAction extends Action
{
	private static String sourceKey = "Source";
	
	public TrimStringAction(Context context)
	{
		super(context,0,Action.TYPE_TRIM_STRING);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			ActionValue sourceAvt = getActionValue(sourceKey);
			if(sourceAvt != null)
			{
				return sourceAvt.getValue().trim();
			}
		}
		catch(Exception ex)
		{
			
		}
		return null;
	}
}
