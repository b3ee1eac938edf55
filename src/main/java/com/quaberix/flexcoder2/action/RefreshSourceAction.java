package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

/*
 * Refreshes the source object by moving to previous row and call initialize of
 * the source object.
 * 
 * Source parameter is your data source like Sqlite, SharedPreference, Variable
 * or ServiceFlex.
 */
public final class RefreshSourceAction extends Action
{
	/*
	 * Source parameter name.
	 * 
	 * @see Action
	 */
	private static String sourceKey = "Source";

	/**
	 * Constructor of the RefreshSourceAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public RefreshSourceAction( Context ct )
	{
		super( ct, 0, Action.TYPE_REFRESH_SOURCE );
	}

	@Override
	public String execute()
	{

		try
		{
			// A missing Source does nothing. previousRow runs before initialize, and any failure
			// is swallowed, so null is always returned.
			ActionValue source = getParameter( sourceKey );
			if ( source != null )
			{
				source.getItem().previousRow();
				source.getItem().initialize();
			}

		}
		catch ( Exception ex )
		{

		}

		// Returns null as default
		return null;
	}

}
