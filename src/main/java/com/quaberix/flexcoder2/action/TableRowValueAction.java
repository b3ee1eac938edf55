/*
 * Reads a named field from the data context of a table row item.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.Action;

public final class TableRowValueAction extends Action
{	
	/**
	 * The row comes from the TableRowObject entry and the field name from the string entry.
	 */
	private static String sourceKey = "TableRowObject";
	private static String fieldNameKey = "string";
	
	public TableRowValueAction(Context context)
	{
		super(context,0,Action.TYPE_TABLE_ROW_VALUE);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			ActionValue sourceAvt = getActionValue(sourceKey);//<TableRowObject>
			ActionValue fieldNameAvt = getActionValue(fieldNameKey);//<string>
			
			// A missing field-name value throws here and the catch returns null. A missing row
			// source skips to the final "" return.
			String fieldName = fieldNameAvt.getValue();
	    	if(sourceAvt != null)
			{
	    		return sourceAvt.getItem().getDataContext().getFieldByName(fieldName);
	    	}
		}
		catch(Exception ex)
		{
			return null;
		}
    	return "";
	}
}
