/*
 * Asks the shared activity to open the market when executed, printing any failure and always
 * returning null.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;

public final class ReloadAction extends Action
{
	/**
	 * Constructor of the ReloadAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public ReloadAction(Context ct)
	{
		super(ct, 0, Action.TYPE_RELOAD);
	}

	@Override
	public String execute()
	{
		try
		{
			DynamicActivity.instance.openMarket();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	@Override
	public String toString()
	{
		String alias = this.alias;
		// A set alias is returned alone, with no parameter details; an empty one falls back to the
		// inherited text.
		if ( alias.compareTo("") == 0 )
            return super.toString();
		return alias;
	}	

}
