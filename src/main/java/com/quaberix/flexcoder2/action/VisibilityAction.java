/*
 * Sets the screen manager's lock from the action's condition, and any exception is printed.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;

public final class VisibilityAction extends Action {

	public VisibilityAction(
		Context context) {
		super(context, 0, Action.TYPE_VISIBILITY);
	}

	@Override
	public final String execute() 
	{		
		//<p> This method passes the condition result to the screen manager			  
		try
		{
			// With no condition the screen stays unlocked.
			boolean locked = false;
			if(condition != null)
			{
				// The result is inverted: a condition that evaluates true gives locked = false,
				// and false locks the screen.
				locked = !condition.evaluate(this); 
			}
			DynamicActivity.instance.screenManager.setLocked(locked);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
