package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class SubstringAction extends Action
{
	/*<property name="String" type="string" desc="the string to get the value from"/>
	<property name="firstIndex" type="number" desc="the first index of the substring"/>
	<property name="endIndex" type="string" desc="the last index of the substring"/>*/
	
	private static String sourceKey = "String";
	private static String firstIndexKey = "firstIndex";
	private static String endIndexKey = "endIndex";
	
	public SubstringAction(Context context)
	{
		super(context,0,Action.TYPE_SUBSTRING);
	}
	
	@Override
	public final String execute()
	{
		String returnValue = null;
		try
		{
			ActionValue sourceAvt = getActionValue(sourceKey);
			ActionValue firstIndexAvt = getActionValue(firstIndexKey);
			ActionValue endIndexAvt = getActionValue(endIndexKey);
			// Both indexes must parse as int. Otherwise the result stays null.
			int firstIndex = Integer.parseInt(firstIndexAvt.getValue());
			int endIndex = Integer.parseInt(endIndexAvt.getValue());
			String string = "";
			// A missing String is treated as empty, so any nonzero range fails.
			if(sourceAvt != null)
			{
				string = sourceAvt.getValue();
			}
			// endIndex is exclusive. For example, "flexcoder" with 0 and 4 gives "flex".
			returnValue = string.substring(firstIndex,endIndex);
		}
		catch(Exception ex)
		{
			
		}//IndexOutOfBoundsException
    	return returnValue;
	}
}
