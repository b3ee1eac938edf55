/*
 * Returns a random whole number below the Source value, as a string.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

import java.util.Random;

public final class RandomNumberAction extends Action
{
	private static String sourceKey = "Source";
	
	public RandomNumberAction(Context context)
	{
		super(context,0,Action.TYPE_RANDOM_NUMBER);
	}
	
	@Override
	public final String execute()
	{
		String returnValue = "0";
		try
		{
			ActionValue sourceAvt = getActionValue(sourceKey);
			if(sourceAvt != null)
			{
				// Example: Source "10" gives one of "0" to "9". A non-numeric Source, or a limit
				// of zero or less (nextInt rejects it), lands in the catch and the result stays
				// "0".
				int limit = Integer.parseInt(sourceAvt.getValue());
				Random random = new Random();
				int nextNo = random.nextInt(limit);
				returnValue = nextNo+"";
			}
		}
		catch(Exception ex)
		{}
    	return returnValue;
    	
	}
}
