/*
 * Pauses an audio item. execute resolves Source and calls pause when the item is audioType; other
 * items, a missing Source and exceptions all end quietly with null. Success and error events are
 * declared, and toString shows displayName with the Source in parentheses, or the superclass label
 * when displayName is empty.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.AudioItem;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;

public final class RunItemAction extends Action
{ 
	private static String sourceKey = "Source";
	
	public RunItemAction(Context context)
	{
		super(context,0,Action.TYPE_RUN_ITEM);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			ActionValue sourceAvt = getActionValue(sourceKey);
			if(sourceAvt != null)
			{
				FlexItemView item = sourceAvt.getItem();
				// The typeName check guards the AudioItem cast below.
				if(item != null && item.typeName.compareTo(FlexItemView.audioType)==0)
				{
					AudioItem audioItem = (AudioItem)item;
					audioItem.pause();
				}  
			}
		}
		catch(Exception ex)
		{}
   	return null;
	}
	
	@Override
	public final void addEventBindings()
	{
		//ON SUCCESS
	    EventBinding onSuccess = new EventBinding(this.context,EventBinding.onSuccessEvent);
	    eventBindings.add(onSuccess);
	    //ON ERROR
	    EventBinding onError = new EventBinding(this.context,EventBinding.onErrorEvent);
	    eventBindings.add(onError); 
	}	
	@Override
	public final String toString()
	{
		String label = displayName;
		if(label.compareTo("") != 0)
		{
			ActionValue sourceAvt = getActionValue(sourceKey);
			if(sourceAvt != null)
			{
				label = label + " ("+sourceAvt.toString()+")";
			}
		}
		else
		{
			label = super.toString();
		}
		return label;
	}
	
}
