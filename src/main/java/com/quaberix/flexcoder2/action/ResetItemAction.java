/*
 * Calls onTouched on the item named by the Source value, whatever its type. A missing Source or
 * item does nothing, exceptions are swallowed, and the result is always null.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.FlexItemView;

public final class ResetItemAction extends Action
{
	private static String sourceKey = "Source";
	
	public ResetItemAction(Context context)
	{
		super(context,0,Action.TYPE_RESET_ITEM);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			ActionValue sourceAvt = getActionValue(sourceKey);
			if(sourceAvt!=null)
			{
				FlexItemView item = sourceAvt.getItem();
				if(item != null)
				{
					// Reset is done by calling onTouched on any item type, with no type check.
					item.onTouched();
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		return null;
	}
}
