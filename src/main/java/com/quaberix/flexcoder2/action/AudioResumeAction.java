/*
 * Resumes the audio item that the action's Source value points to, and registers On Success and On
 * Error bindings for it. execute looks up Source, checks the item's type name, then calls resume.
 * toString shows the Source next to a non-empty title.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.AudioItem;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;

public final class AudioResumeAction extends Action 
{
	private static String sourceKey = "Source";
	
	public AudioResumeAction(Context c) 
	{
		super(c, 0, Action.TYPE_AUDIO_RESUME);
	}

	/**
	 * Always returns null, whether or not anything resumed.
	 */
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
				// Only audio-type items are cast to AudioItem; other types or a missing Source do
				// nothing, and an exception fires On Error.
				if(item != null && item.typeName.compareTo(FlexItemView.audioType) == 0)
				{
					((AudioItem)item).resume();
				}
			}
		}
		catch(Exception e)
		{
			fireEvent(EventBinding.onErrorEvent);
		}
		return null;			
	}

	/**
	 * Registers On Success first, then On Error, each bound to this action's context.
	 */
	@Override
	public final void populateItems() 
	{
		EventBinding eb = new EventBinding(context, EventBinding.onSuccessEvent);
		eventBindings.add(eb);
		
		eb = new EventBinding(context, EventBinding.onErrorEvent);
		eventBindings.add(eb);
	}
	
	/**
	 * The title must not be null. An empty title falls back to the base text; otherwise, for
	 * example, "Resume" with Source text "Clip1" gives "Resume (Clip1)".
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
