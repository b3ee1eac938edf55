/*
 * Runs the service load through ServiceClient and reports its outcome as events. execute raises On
 * Start, then calls loadService with this action as the LoadCallback. The callback's onData raises
 * On Finish and onError raises On Error. populateItems registers the three bindings those events
 * use.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.callbacks.LoadCallback;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.resources.ServiceClient;

public final class SyncAction extends Action implements LoadCallback
{

	public SyncAction(
		Context c) {
		super(c, 0, Action.TYPE_SYNC);
	}

	@Override
	public final String execute() 
	{
		//<p> This method runs Services			
		try
		{
			//<p> Load data call			  
			raiseEvent(EventBinding.onStartEvent);
			// If loadService throws here, the exception is only printed and no On Error is raised.
			ServiceClient.loadService(this);		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;			
	}

	@Override 
	public final void onError(
		Exception e,
		boolean isTimeout) 
	{
		//<p> This method is called when file is failed to load			  
		raiseEvent(EventBinding.onErrorEvent);	
	}

	/**
	 * The loaded buffer is not read; only the finish event is raised.
	 */
	@Override 
	public final void onData(
		byte[] buffer) 
	{
		//<p> This method is called on loading 			  
		raiseEvent(EventBinding.onFinishEvent);
	}

	@Override 
	public final void populateItems() 
	{  
		EventBinding eb = new EventBinding(context, EventBinding.onStartEvent);
		eventBindings.add(eb);
		
		eb = new EventBinding(context, EventBinding.onFinishEvent);
		eventBindings.add(eb);			
		
		eb = new EventBinding(context, EventBinding.onErrorEvent);
		eventBindings.add(eb);			
	}
	
	/**
	 * An empty title falls back to the base text; a non-empty one is returned as is.
	 */
	public final String toString() 
	{
		String title = this.title;
		if(title.compareTo("") == 0)
		{
			title = super.toString();
		}
		return title;
	}

}
