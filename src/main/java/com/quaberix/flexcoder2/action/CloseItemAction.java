/*
 * Closes the page currently shown as a dialog. execute needs a Source value only as a guard,
 * notifies the listener, then asks the shared page state for the dialog page and closes it.
 * toString labels the action like the other item actions.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.resources.PageState;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.ItemInfo;

public final class CloseItemAction extends Action
{
	private static String sourceKey = "Source";
	
	public CloseItemAction(Context context)
	{
		super(context,0,Action.TYPE_CLOSE_ITEM);
	}
	
	@Override
	public final String execute()
	{
    	try
    	{
    		ActionValue sourceAvt = getActionValue(sourceKey);
    		// Without Source the action stops here: the listener is not told and no dialog closes.
    		if(sourceAvt == null) 
    		{
    			return null;
    		}
    		if(listener != null)
    		{
    			listener.onExecute(this);
    		}
    		final PageState pageState = DynamicActivity.instance.screenManager;
    		// Failures while finding or closing the page are swallowed here without a trace, while
    		// the outer catch prints one.
    		try
    		{
	    		// A dialogPageId of -1 is taken to mean no dialog is open, so nothing is closed.
	    		if(pageState.dialogPageId != -1)
	    		{
	    			ItemInfo itemInfo = pageState.findScreenById(pageState.dialogPageId);
	    			if(itemInfo != null)
	    			{
	    				itemInfo.close();
	    			}
	    		}
    		}
    		catch(Exception ex)
    		{
    		}
    		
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
		if(label.compareTo("") != 0)
		{
			ActionValue sourceAvt = getActionValue(sourceKey);
			if(sourceAvt != null)
			{
				label = label + " ("+sourceAvt.toString()+")";
			}
		}
		else
		{
			label = super.toString();
		}
		return label;
	}
}
