package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

/*
 * Read the source object by calling loadDataSource function.
 * 
 * Source parameter is your datasource like Sqlite, SharedPreference, Variable
 * or ServiceFlex.
 */
public final class ReadSourceAction extends Action
{
	/*
	 * Source parameter name.
	 * 
	 * @see Action
	 */
	private static String	sourceKey	= "Source";

	/**
	 * Constructor of the ReadSourceAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public ReadSourceAction( Context ct )
	{
		super( ct, 0, Action.TYPE_READ_SOURCE );
	}

	@Override
	public String execute()
	{
		try
		{
			ActionValue source = getParameter( sourceKey );
			if ( source != null )
			{
				// The "" prefix turns a null current value into the text "null". A missing Source
				// or any failure returns null.
				return "" + source.getItem().loadDataSource().getXml();
			}

		}
		catch ( Exception ex )
		{

		}

		// Returns null as default
		return null;
	}

	@Override
	public String toString()
	{
		// An empty alias falls back to super.toString(). Otherwise the source is appended in
		// parentheses.
		String alias = this.alias;
		if ( alias.compareTo( "" ) != 0 )
		{
			ActionValue sourceParam = getParameter( sourceKey );
			if ( sourceParam != null )
				alias += " (" + sourceParam.toString() + ")";
		}
		else
			alias = super.toString();
		return alias;
	}

}
