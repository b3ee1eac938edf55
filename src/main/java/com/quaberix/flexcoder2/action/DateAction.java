package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.resources.StringUtils;

/*
 * Gets system local date.
 * 
 * Action execute function returns date values.
 * Date Type parameter returns formatted date as string.
 */
public final class DateAction extends Action
{
	/**
	 * Recognised Date Type values. Any other value is returned unchanged by execute.
	 */
	public static String[] DATE_TYPES = new String[] { "getDate", "firstDayOfMonth", "lastDayOfMonth", "30DaysAgo", "30DaysLater", "7DaysAgo", "7DaysLater"  };

	/*
	 * Date Type parameter name.
	 * 
	 * @see Action
	 */
	private static String	dateTypeKey	= "Date Type";

	/**
	 * Constructor of the DateAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public DateAction( Context ct )
	{
		super( ct, 0, Action.TYPE_DATE );
	}

	@Override
	public String execute()
	{
		try
		{
			ActionValue dateTypeParam = getParameter( dateTypeKey );
			// Without the parameter, the empty string matches no type and is returned as "".
			String dateType = "";
			if ( dateTypeParam != null )
				dateType += dateTypeParam.getValue();
			if ( dateType.compareTo( "getDate" ) == 0 )
			{
				return StringUtils.getDate();
			}
			else if ( dateType.compareTo( "firstDayOfMonth" ) == 0 )
			{
				// Offsets are in seconds, 86400 per day. On the 15th, 86400*(1-15) = -1209600,
				// which is 14 days back.
				long secondsToFirstDay = 60*60*24*(1-StringUtils.getDayOfMonth());
				return StringUtils.dateFromNow(secondsToFirstDay);
			}
			else if ( dateType.compareTo( "lastDayOfMonth" ) == 0 )
			{
				// Days left to the month's end. In a 30-day month on the 10th this is 20 days
				// ahead.
				long secondsToLastDay = 60*60*24*(StringUtils.getDaysInMonth(StringUtils.getCurrentYear(), StringUtils.getCurrentMonth())-StringUtils.getDayOfMonth());
				return StringUtils.dateFromNow(secondsToLastDay);
			}
			else if ( dateType.compareTo( "30DaysAgo" ) == 0 )
			{
				// 86400*30 = 2592000 seconds, which stays within int range.
				return StringUtils.dateFromNow(-60 * 60 * 24 * 30);
			}
			else if ( dateType.compareTo( "30DaysLater" ) == 0 )
			{
				return StringUtils.dateFromNow(60 * 60 * 24 * 30);
			}
			else if ( dateType.compareTo( "7DaysAgo" ) == 0 )
			{
				return StringUtils.dateFromNow(-60 * 60 * 24 * 7);
			}
			else if ( dateType.compareTo( "7DaysLater" ) == 0 )
			{
				return StringUtils.dateFromNow(60 * 60 * 24 * 7);
			}
			// Unknown date type is returned as it is
			return dateType;
		}
		catch ( Exception ex )
		{
		}
		// Everything is failed
		return null;
	}
}
