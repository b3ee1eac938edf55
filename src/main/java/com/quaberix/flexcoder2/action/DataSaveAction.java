package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.PageStackItem;

public final class DataSaveAction extends Action 
{
	private static String sourceKey = "Source";

	public DataSaveAction(Context c) 
	{
		super(c, 0, Action.TYPE_DATA_SAVE);
	}

	@Override
	public final String execute() 
	{
		//<p> This method refreshes the page stack and fires its back-frame event					
		try
		{
			ActionValue value = findValue(sourceKey);			
			if(value != null)
			{					
				FlexItemView item = value.getItem();
				// Only frame-layout items are cast to PageStackItem. Refresh runs before On Back
				// Frame, so its handlers run after the refresh; exceptions are printed.
				if(item != null && item.typeName.compareTo(FlexItemView.frameLayoutType) == 0)
				{
					((PageStackItem)item).goBack();
					item.fireEvent(EventBinding.onBackFrameEvent);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;			
	}

}
