/*
 * Builds a route from a DataTable on its own thread. The named north and east columns of each
 * non-null row become one GeoPoint, and all the points go to the overlay as one PathData.
 */
package com.quaberix.flexcoder2.map;

import com.google.android.maps.GeoPoint;
import com.quaberix.flexcoder2.data.DataRow;
import com.quaberix.flexcoder2.data.DataTable;

import java.util.ArrayList;

final class RouteLoader extends Thread
{
	final RouteOverlay overlay;
	private final DataTable data;
	private final String northColumn;
	private final String eastColumn;
	RouteLoader(RouteOverlay overlay, DataTable table, String northColumn, String eastColumn) {
		this.overlay=overlay;
		data=table;
		this.northColumn=northColumn;
		this.eastColumn=eastColumn;
	}
	public final void run()
	{
		try {
			
			DataTable table = data;
			PathData path=new PathData();
			ArrayList list=new ArrayList();
			int count=table.getRowCount();
			int northColumnIndex=table.getColumnIndex(northColumn);
			int eastColumnIndex=table.getColumnIndex(eastColumn);
			for (int t=0;t<count;t++)
			{
				DataRow row=table.getRow(t);
				if (row!=null)
				{
					String north=row.getField(northColumnIndex);
					String east=row.getField(eastColumnIndex);
					// Commas become dots, and degrees times one million, truncated, give the
					// microdegrees a GeoPoint expects, so "52,5" becomes 52500000.
					GeoPoint point=new GeoPoint((int)(1000000*Double.parseDouble(north.replace(",", "."))), (int)(1000000*Double.parseDouble(east.replace(",", "."))));
					list.add(point);
				}
			}
			path.points=list;
			overlay.setRoute(path);
		}
		catch(Exception e){
			// One unparsable row ends the load without calling setRoute.
			e.printStackTrace();
		}
	}

}
