/*
 * Opens the page whose id comes from the Source value, through the activity's screen manager.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class OpenPageAction extends Action
{ 
	/*
	<property name="Source" type="string" desc="the id of the item to open"/>
	*/
	
	private static String sourceKey = "Source";
	
	public OpenPageAction(Context context)
	{
		super(context,0,Action.TYPE_OPEN_PAGE);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			ActionValue sourceAvt = getActionValue(sourceKey);
			// A missing Source ends the action before the listener is told.
			if(sourceAvt == null) return null;
			boolean showAsDialog = false;
			if(listener != null)
			{
				// The listener decides how the page is shown: when onExecute returns false the
				// page opens as a dialog, and with no listener it opens as a normal page.
				showAsDialog = !listener.onExecute(this);
			}
			System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<< open page  : "+sourceAvt.getSource().getId());
			// getSource().getId() supplies the page id; an exception from opening is printed and
			// null is still returned.
			DynamicActivity.instance.screenManager.openPage(context,sourceAvt.getSource().getId(),showAsDialog);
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
