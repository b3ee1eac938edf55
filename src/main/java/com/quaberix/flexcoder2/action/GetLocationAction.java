/*
 * Asks a GPS item for a location fix. execute resolves Source, and only for a systemGpsType item
 * passes this action to requestFix so the item can refer back to it. Errors are logged under the
 * "mylocation" tag, and addEventBindings declares start, success and error events, in that order.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import android.util.Log;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.GpsItem;

public final class GetLocationAction extends Action
{	
	private static String sourceKey = "Source";

	public GetLocationAction(Context context)
	{
		super(context,0,Action.TYPE_GET_LOCATION);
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
				// Items of any other type are skipped silently, which also keeps the GpsItem cast
				// from failing.
				if(item != null && item.typeName.compareTo(FlexItemView.systemGpsType) == 0)
				{
					GpsItem gpsItem = (GpsItem)item;
					gpsItem.requestFix(this);
			 	}
			}
		}
    	catch (Exception e)
    	{
			Log.e("mylocation",e.toString());
		}
    	// execute returns null straight away rather than waiting for the fix.
    	return null;
	}
    
    /**
     * Unlike the other item actions here, a start event is declared before success and error.
     */
    @Override
    public final void addEventBindings()
	{
    	//ON START
	    EventBinding onStart = new EventBinding(this.context,EventBinding.onStartEvent);
	    eventBindings.add(onStart);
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
