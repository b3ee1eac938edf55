package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.map.MapItem;

/*
 * Adds overlay entry on the map.
 * 
 * Source parameter is your map item.
 * 
 * Point Start parameter is your start point of the overlay entry.
 * 
 * Point Stop parameter is your end point of the overlay entry.
 */
public final class MapLineAction extends Action
{
	/*
	 * Source (map) parameter name.
	 * 
	 * @see Action
	 */
	private static String	sourceKey	= "Source";

	/*
	 * Point Start parameter name.
	 * 
	 * @see Action
	 */
	private static String	pointStartKey	= "Point Start";

	/*
	 * Point Stop parameter name.
	 * 
	 * @see Action.
	 */
	private static String	pointStopKey	= "Point Stop";

	/**
	 * Constructor of the MapLineAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public MapLineAction( Context ct )
	{
		super( ct, 0, Action.TYPE_MAP_LINE );
	}

	@Override
	public String execute()
	{
		try
		{
			ActionValue mapParam = getParameter( sourceKey );
			ActionValue pointStartParam = getParameter( pointStartKey );
			ActionValue pointStopParam = getParameter( pointStopKey );
			
			// A missing point is passed on as "".
			String start = "";
			String stop = "";
			
			if ( pointStartParam != null )
				start += pointStartParam.getValue();
			if ( pointStopParam != null )
				stop += pointStopParam.getValue();
			
			if ( mapParam != null )
			{
				FlexItemView mapItemRaw = mapParam.getItem();
				if ( mapItemRaw != null )
				{
					// Only an item whose typeName is the map type gets the entry. Other items are
					// ignored.
					if ( mapItemRaw.typeName.compareTo( FlexItemView.mapType ) == 0 )
					{
						MapItem mapItem = (MapItem) mapItemRaw;
						// Any failure here is swallowed, and the action returns null.
						mapItem.loadDirections( start , stop );
					}
				}
			}

		}
		catch ( Exception ex )
		{

		}

		// Returns null as default
		return null;
	}
}
