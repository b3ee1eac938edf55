package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.data.Buffer;
import com.quaberix.flexcoder2.items.Action;

/*
 * Assigns the source object with assign object.
 * 
 * Source parameter is your datasource like Sqlite, SharedPreference, Variable
 * or ServiceFlex.
 * 
 * Assign parameter is the value of source.
 */
public final class AssignAction extends Action
{
	/*
	 * Source variable name.
	 * 
	 * @see Action
	 */
	private static String	sourceKey	= "Source";

	/*
	 * Assign variable name.
	 * 
	 * @see Action
	 */
	private static String	assignKey	= "Assign";

	/**
	 * Constructor of the AssignAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public AssignAction( Context ct )
	{
		super( ct, 0, Action.TYPE_ASSIGN );
		// Both buffers are created here because execute hands them to assigner as they are.
		sourceBuffer = new Buffer( 1 );
		assignBuffer = new Buffer( 2 );
	}

	@Override
	public String execute()
	{
		try
		{
			// Failures are ignored, and the action always returns null.
			assigner.assign( sourceBuffer, assignBuffer );
		}
		catch ( Exception e )
		{
		}
		return null;
	}
}
