package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;

public final class ResolveSourceAction extends Action
{
	private static String sourceKey = "Source";
	
	public ResolveSourceAction(Context context)
	{
		super(context,0,Action.TYPE_RESOLVE_SOURCE);
	}
	
	/**
	 * Always returns null, and any exception from the lookup is swallowed.
	 */
	@Override
	public final String execute()
	{
		try
		{
			// looks up the source value; the result is not used
			getActionValue(sourceKey);
		}
		catch(Exception ex)
		{
			
		}
    	return null;
	}
}
