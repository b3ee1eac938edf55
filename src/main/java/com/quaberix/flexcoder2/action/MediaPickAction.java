/*
 * Hands this action to a media-picker item as its listener, finding the item through the Source
 * value. Only an item whose type name equals the video-record type is cast to MediaPickerItem.
 * Other items are skipped, and exceptions are swallowed.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.MediaPickerItem;

public final class MediaPickAction extends Action
{
	private static String sourceKey = "Source";
	
	public MediaPickAction(Context c) 
	{
		super(c, 0, Action.TYPE_MEDIA_PICK);
	}

	/**
	 * Returns null at once; nothing here waits for a pick result.
	 */
	@Override
	public final String execute() 
	{
		//<p> This method runs MediaPicker					
		try
		{
			ActionValue value = findValue(sourceKey);			
			if(value != null)
			{					
				FlexItemView item = value.getItem();
				if(item != null && item.typeName.compareTo(FlexItemView.videoRecordType) == 0)
				{
					((MediaPickerItem)item).setListener(this);
				}
			}
		}
		catch(Exception e)
		{
		}
		return null;			
	}

	@Override
	public final void populateItems() 
	{
		// Registers On Success first, then On Error.
		EventBinding eb = new EventBinding(context, EventBinding.onSuccessEvent);
		eventBindings.add(eb);
		
		eb = new EventBinding(context, EventBinding.onErrorEvent);
		eventBindings.add(eb);
	}

}
