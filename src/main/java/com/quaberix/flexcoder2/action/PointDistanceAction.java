package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.resources.StringUtils;

/*
 * Gets distance between two points.
 * 
 * Action execute function returns distance.
 */
public final class PointDistanceAction extends Action
{
	/*
	 * Point Start parameter name.
	 * 
	 * @see Action
	 */
	private static String	pointStartKey	= "Point Start";

	/*
	 * Point Stop parameter name.
	 * 
	 * @see Action
	 */
	private static String	pointStopKey	= "Point Stop";

	/**
	 * Constructor of the PointDistanceAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public PointDistanceAction( Context ct )
	{
		super( ct, 0, Action.TYPE_POINT_DISTANCE );
	}

	@Override
	public String execute()
	{
		String calcResult = null;
		try
		{

			ActionValue pointStart = getParameter( pointStartKey );
			ActionValue pointStop = getParameter( pointStopKey );
			// A missing point is passed on as "".
			String start = "";
			String stop = "";
			if ( pointStart != null )
				start += pointStart.getValue();
			if ( pointStop != null )
				stop += pointStop.getValue();

			// Any failure leaves calcResult null, and null is returned.
			calcResult = "" + StringUtils.distance( start , stop );
		}
		catch ( Exception ex )
		{

		}
		return calcResult;
	}
}
