/*
 * Calls pause on the video item that the Source value points to, and registers On Success and On
 * Error bindings. execute casts only items whose type name equals the video type. Exceptions are
 * swallowed without firing an event. toString shows the Source next to a non-empty title.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.VideoItem;

public final class VideoRefreshAction extends Action 
{
	private static String sourceKey = "Source";
	
	public VideoRefreshAction(Context c) 
	{
		super(c, 0, Action.TYPE_VIDEO_REFRESH);
	}

	@Override
	public final String execute() 
	{
		//<p> This method controls the video item					
		try
		{
			ActionValue value = findValue(sourceKey);			
			if(value != null)
			{					
				FlexItemView item = value.getItem();
				// A null item or a non-video type name skips the pause call.
				if(item != null && item.typeName.compareTo(FlexItemView.videoType) == 0)
				{
					((VideoItem)item).pause();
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
		EventBinding eb = new EventBinding(context, EventBinding.onSuccessEvent);
		eventBindings.add(eb);
		
		eb = new EventBinding(context, EventBinding.onErrorEvent);
		eventBindings.add(eb);
	}
	
	/**
	 * An empty title falls back to the base text; otherwise the Source text is appended in
	 * parentheses, as in "Pause (Video1)".
	 */
	public final String toString() 
	{
		String title = this.title;
		if(title.compareTo("") == 0)
		{
			title = super.toString();
		}
		else
		{
			ActionValue value = findValue(sourceKey);
			if(value != null)
			{
				title += (" (" +value.toString() + ")");
			}
		}
		return title;
	}

}
