/*
 * Asks the audio item that the Source value points to to start recording, and registers On Start
 * and On Error bindings. execute checks that the item is audio-type before the cast. Any exception
 * is swallowed: no event fires and null is returned.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.AudioItem;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;

public final class AudioStartRecordingAction extends Action 
{
	private static String sourceKey = "Source";
	private byte[] buffer = null;
	
	public AudioStartRecordingAction(Context c) 
	{
		super(c, 0, Action.TYPE_AUDIO_RECORD_START);
	}

	@Override
	public final String execute() 
	{
		//<p> This method controls the audio item					
		try
		{
			ActionValue value = findValue(sourceKey);			
			if(value != null)
			{					
				FlexItemView item = value.getItem();
				// A null item or any non-audio type name skips the call, so only audio items reach
				// the cast to AudioItem.
				if(item != null && item.typeName.compareTo(FlexItemView.audioType) == 0)
				{
					((AudioItem)item).startRecording();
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
		EventBinding eb = new EventBinding(context, EventBinding.onStartEvent);
		eventBindings.add(eb);
		
		eb = new EventBinding(context, EventBinding.onErrorEvent);
		eventBindings.add(eb);
	}

}
