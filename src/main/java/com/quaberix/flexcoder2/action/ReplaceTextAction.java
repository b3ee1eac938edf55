package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class ReplaceTextAction extends Action
{
	/*<property name="Source" type="string" desc="the string to get the value from"/>
	<property name="Search" type="string" desc="the string to search for in the source"/>
	<property name="Replace" type="string" desc="the string to replace the search string with in the source"/>*/
	
	private static String sourceKey = "Source";
	private static String searchKey = "Search";
	private static String replaceKey = "Replace";
	
	public ReplaceTextAction(Context context)
	{
		super(context,0,Action.TYPE_REPLACE_TEXT);
	}
	
	@Override
	public final String execute()
	{
		String returnValue = null;
		try
		{
			ActionValue sourceAvt = getActionValue(sourceKey);
			ActionValue searchAvt = getActionValue(searchKey);
			ActionValue replaceAvt = getActionValue(replaceKey);
			// Search and Replace must both exist. If either is missing, it throws and the result
			// stays null.
			String searchString = searchAvt.getValue();
			String replaceString = replaceAvt.getValue();
			String value = "";
			// A missing Source is treated as an empty string, so the result is "".
			if(sourceAvt != null)
			{
				value = sourceAvt.getValue();
			}
			// This is a literal replacement of every occurrence, not a regex. For example, "a-b-c"
			// with "-" to "+" gives "a+b+c".
			value = value.replace(searchString,replaceString);
			returnValue = value;
		}
		catch(Exception ex)
		{}
    	return returnValue;
	}
}
