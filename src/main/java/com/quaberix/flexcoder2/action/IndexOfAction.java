/*
 * Reads the String and Sub String parameters by name, searches one in the other with
 * String.indexOf, and returns the position as decimal text. If anything throws, the result is
 * null.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

/*
 * Gets index of substring in a string .
 * 
 * Action execute function returns index value of substring.
 * Sub String parameter is searched in String parameter.
 * String parameter is your string value.
 */
public final class IndexOfAction extends Action
{
	/*
	 * String parameter name.
	 * 
	 * @see Action
	 */
	private static String	stringKey			= "String";
	
	/*
	 * Sub String parameter name.
	 * 
	 * @see Action
	 */
	private static String	subStringKey		= "Sub String";
	
	/**
	 * Constructor of the IndexOfAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public IndexOfAction( Context ct )
	{
		super( ct, 0, Action.TYPE_INDEX_OF );
	}
	
	@Override
	public String execute()
	{
		// The match is case-sensitive and finds the first occurrence: "l" in "hello" gives "2". An
		// empty Sub String gives "0", because indexOf finds an empty string at the start.
		try
		{
			// getParameter may return null for either name, but only the String parameter is
			// checked for it.
			ActionValue stringParam = getParameter( stringKey );
			ActionValue subStringParam = getParameter( subStringKey );
			// Sub String is required. Without it, getValue fails, the exception is swallowed and
			// null is returned.
			String subString = subStringParam.getValue();
			// A missing String parameter is searched as "".
			String string = "";
			if ( stringParam != null )
			{
				string = stringParam.getValue(); 
			}
			// Gives "-1" when the text is not found. "lo" in "hello" gives "2".
			return ""+string.indexOf(subString);
		}
		catch ( Exception ex )
		{
		}

		// Returns null as default
		return null;
	}
}
