/*
 * Reloads the current page of the running activity and always returns null; failures are printed.
 * The label is displayName or, when that is empty, the superclass label.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;

public final class RefreshPageAction extends Action
{	
	public RefreshPageAction(Context context)
	{
		super(context,0,Action.TYPE_REFRESH_PAGE);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			DynamicActivity.instance.reloadPage();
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
		if(label.compareTo("") == 0)
		{
			label = super.toString();
		}
		return label;
	}
}
