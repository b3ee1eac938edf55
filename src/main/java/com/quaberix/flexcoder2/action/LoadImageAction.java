package com.quaberix.flexcoder2.action;

import android.content.Context;
import android.graphics.Bitmap;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.PhotoItem;

public final class LoadImageAction extends Action
{	
 	 /*
	  <property name="Source" type="Photo Item" 
		desc="the PhotoItem to use to acquire the image"/>
	 */
	private static String sourceKey = "Source";
	private byte[] imageBytes = null;
	private Bitmap bitmap = null;
	
	public LoadImageAction(Context context)
	{
		super(context,0,Action.TYPE_LOAD_IMAGE);
	}
	
	/**
	 * Returns null at once, without waiting for the camera to finish.
	 */
	@Override
	public final String execute()
	{
		try
		{
			ActionValue sourceAvt = getActionValue(sourceKey);
			if(sourceAvt!=null)
			{
				FlexItemView item = sourceAvt.getItem();
				// Only snapshot-type items are cast to PhotoItem. Other item types are ignored, so
				// the cast cannot fail.
				if(item != null && item.typeName.compareTo(FlexItemView.snapshotType)==0)
				{
					PhotoItem photoItem = (PhotoItem)item;
					// The action passes itself so the camera result can refer back to it.
					photoItem.startCamera(this);
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		return null;
	}
	
	/**
	 * Declares the success and error bindings this action exposes.
	 */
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
}
