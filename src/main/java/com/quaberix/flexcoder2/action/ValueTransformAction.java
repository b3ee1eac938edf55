package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.data.DataLoader;

/*
 * Transforms the given string value.
 * 
 * Action execute function returns the transformed value of string.
 * Source parameter is the string to transform.
 */
public final class ValueTransformAction extends Action
{
	/*
	 * Source variable name.
	 * 
	 * @see Action
	 */
	private static String	sourceKey	= "Source";

	/**
	 * Constructor of the ValueTransformAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public ValueTransformAction( Context ct )
	{
		super( ct, 0, Action.TYPE_VALUE_TRANSFORM );
	}

	@Override
	public String execute()
	{
		try
		{
			ActionValue source = getParameter( sourceKey );
			// A missing Source returns null. Failures are printed and also return null.
			if ( source != null )
			{
				String value = source.getValue();
				return DataLoader.decodeText( value );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return null;
	}
}
