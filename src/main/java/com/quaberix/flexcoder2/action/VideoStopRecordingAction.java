/*
 * Asks the video item that the Source value points to to stop recording, passing this action along
 * with the request. Bindings for On Stop and On Error are registered. execute casts only
 * video-type items, and any exception is swallowed with null returned.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.VideoItem;

public final class VideoStopRecordingAction extends Action 
{
	private static String sourceKey = "Source";
	private byte[] buffer = null;
	
	public VideoStopRecordingAction(Context c) 
	{
		super(c, 0, Action.TYPE_VIDEO_RECORD_STOP);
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
				// A null item or a non-video type name skips the call, so the action is never
				// handed to other item kinds.
				if(item != null && item.typeName.compareTo(FlexItemView.videoType) == 0)
				{
					((VideoItem)item).stopRecording(this);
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
		EventBinding eb = new EventBinding(context, EventBinding.onStopEvent);
		eventBindings.add(eb);
		
		eb = new EventBinding(context, EventBinding.onErrorEvent);
		eventBindings.add(eb);
	}

}
