package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.ItemInfo;
import com.quaberix.flexcoder2.items.ItemManager;
import com.quaberix.flexcoder2.items.PageStackItem;

/*
 * Sets the given page on its parent frame stack and fires the onOpenFrame
 * event of the frame.
 * 
 * Page parameter is the identifier of pages.
 */
public final class ClearStackAction extends Action
{	
	/*
	 * Delete stack parameter name.
	 */
	private static String	deleteStackKey		= "DeleteStack";

	/*
	 * Parent frame parameter name.
	 */
	private static String	frameKey		= "Frame";
	
	/*
	 * Page parameter name.
	 * 
	 * @see Action
	 */
	private static String	pageKey		= "Page";
	
	/**
	 * Constructor of the ClearStackAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public ClearStackAction( Context ct )
	{
		super( ct, 0 , Action.TYPE_CLEAR_STACK );
	}
	
	@Override
	public String execute()
	{
		try
		{	
			ItemManager.prepare();
			ActionValue pageParam = getParameter( pageKey );
			getParameter( deleteStackKey );
			
			int pageId = 0;
			ActionValue frameParam = null;
			if ( pageParam != null )
			{
				// The page view's id selects the page, and its parent frame is the frame to
				// update.
				pageId = pageParam.getView().getId();
				frameParam = ((ItemInfo) pageParam.getView()).parentFrame;	
			}
			
			if ( frameParam != null )
			{
				FlexItemView frameItem = frameParam.getItem();
				if ( frameItem != null )
				{
					// Only frame-layout items are handled. Anything else is ignored.
					if ( frameItem.typeName.compareTo( FlexItemView.frameLayoutType ) == 0 )
					{
						boolean destroyPrev = false;
						// destroyPrev is true only when the owner page sits in a different frame
						// than the target (or in none). Without an owner it stays false.
						if ( ownerItem != null )
							destroyPrev = !frameItem.equals(ownerItem.parent.parentFrame.getItem());  
						((PageStackItem)frameItem).setPage( pageId , true , destroyPrev );
						frameItem.fireEvent(EventBinding.onOpenFrameEvent);
					}
				}
			}
		}
		catch ( Exception ex )
		{
			
		}
		return null;
	}

}
