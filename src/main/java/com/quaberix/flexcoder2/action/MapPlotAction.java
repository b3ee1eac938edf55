package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.map.MapItem;

/*
 * Adds plot on the map item.
 * 
 * Map parameter is your map item.
 * Data Source parameter is your data source like Sqlite, SharedPreference, Variable or ServiceFlex.
 * Column Latitude parameter is the column name on datasource.
 * Column Longitude parameter is the column name on datasource.
 */
public final class MapPlotAction extends Action
{
	/*
	 * Map parameter name.
	 * 
	 * @see Action
	 */
	private static String	mapKey	= "Map";

	/*
	 * Data Source parameter name.
	 * 
	 * @see Action
	 */
	private static String	dataSourceKey	= "Data Source";

	/*
	 * Column Latitude parameter name.
	 * 
	 * @see Action
	 */
	private static String	columnLatitudeKey	= "Column Latitude";

	/*
	 * Column Longitude parameter name.
	 * 
	 * @see Action
	 */
	private static String	columnLongitudeKey	= "Column Longitude";

	/**
	 * Constructor of the MapPlotAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public MapPlotAction( Context ct )
	{
		super( ct, 0 , Action.TYPE_MAP_PLOT );
	}

	@Override
	public String execute()
	{
		try
		{
			ActionValue mapParam = getParameter( mapKey );
			ActionValue dataSourceParam = getParameter( dataSourceKey );
			ActionValue columnLatitudeParam = getParameter( columnLatitudeKey );
			ActionValue columnLongitudeParam = getParameter( columnLongitudeKey );
			
			// A missing column name is passed on as "".
			String latitudeColumn = "";
			String longitudeColumn = "";
			
			if ( columnLatitudeParam != null )
				latitudeColumn += columnLatitudeParam.getValue();
			if ( columnLongitudeParam != null )
				longitudeColumn += columnLongitudeParam.getValue();
			
			if ( mapParam != null )
			{
				FlexItemView mapItemRaw = mapParam.getItem();
				if ( mapItemRaw != null )
				{
					// Only an item whose typeName is the map type is cast and plotted. Other items
					// are ignored.
					if ( mapItemRaw.typeName.compareTo( FlexItemView.mapType ) == 0 )
					{
						MapItem mapItem = (MapItem) mapItemRaw;
						// Data Source is required. Without it, the exception is swallowed and
						// nothing is plotted. All rows of the loaded source are passed on.
						mapItem.loadRoute( dataSourceParam.getItem().loadDataSource().getResult() , latitudeColumn , longitudeColumn );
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
