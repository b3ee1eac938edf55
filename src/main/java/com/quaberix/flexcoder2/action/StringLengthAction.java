/*
 * Returns the character count of the Source text as a string. It returns "0" when Source or its
 * value is missing, or when the lookup fails.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class StringLengthAction extends Action
{
	/*<property name="Source" type="string" desc="the name of the string to check"/>*/
	
	private static String sourceKey = "Source";
	
	public StringLengthAction(Context context)
	{
		super(context,0,Action.TYPE_STRING_LENGTH);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			ActionValue sourceAvt = getActionValue(sourceKey);
			if(sourceAvt != null)
			{
				String value = sourceAvt.getValue();
				if(value != null)
				{
					// Example: "hello" yields "5".
					return value.length()+"";
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		return "0";
	}
}
