/*
 * Draws markers, a route line and the device's current location on a MapView, and shows an
 * annotation bubble above a tapped marker. Markers live in items, which the ItemizedOverlay base
 * class reads through size and createItem after each populate call. Routes arrive from RouteLoader
 * or DirectionsFetcher threads through setRoute. draw then projects the route points to pixels
 * again on every pass, because panning and zooming move them. onTouchEvent tells taps on the map
 * from drags, and onTap builds the bubble once and later only moves it.
 */
package com.quaberix.flexcoder2.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.quaberix.flexcoder2.activities.DrawableIds;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataTable;
import com.quaberix.flexcoder2.resources.StringUtils;

import java.util.ArrayList;

public final class RouteOverlay extends ItemizedOverlay
{
	PathData route;
	ArrayList points;
	Path routePath;
	Path altPath;
	Paint paint;
	/**
	 * host supplies the map view, the marker height, the annotation layout and the item selection.
	 */
	private MapItem host;
	private ArrayList items=new ArrayList();
	/**
	 * Location icon, decoded and scaled on the first draw and reused afterwards.
	 */
	Bitmap currentIcon;
	private OverlayItem selectedItem;
	private int selectedIndex;
	private RelativeLayout bubbleLayout;
	
	public RouteOverlay(Drawable marker, MapItem item) {

		super(boundCenterBottom(marker));
		this.host=item;
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight() );
		routePath=new Path();
		altPath=new Path();
		this.populate();
		paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAlpha(128);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(8);
		paint.setAntiAlias(true);
	}
	
	/**
	 * Rebuilds routePath through the current pixel positions of all points, starting with moveTo.
	 * The stroke width follows the zoom, so level 14 gives 14-6=8 pixels.
	 */
	private void rebuildPath()
	{
		int x,y;
		if (this.points==null) return;
		routePath.reset();
		paint.setStrokeWidth(host.mapView.getZoomLevel()-6);
		for (int t=0;t<points.size();t++)
		{
			Point p=new Point();
			host.mapView.getProjection().toPixels((GeoPoint)points.get(t), p);
			x=p.x;
			y=p.y;
			if (t==0)
				routePath.moveTo(x,y);
			else {
				routePath.lineTo(x,y);
			}
		}
	}
	
	public final void clearBubble()
	{
		 if (this.bubbleLayout!=null)
         {
			bubbleLayout.removeAllViews();
			this.host.mapView.removeView(this.bubbleLayout);
			// the next tap builds the bubble again
			this.bubbleLayout=null;
         }
	}
	
	public final void addItem(OverlayItem item)
	{
		// Each change to items is followed by populate, so the base class reads size and
		// createItem again.
		item.setMarker(boundCenterBottom(item.getMarker(0)));
		items.add(item);
		this.populate();
	}
	
	/**
	 * Puts item in the place of old, for a marker that moved.
	 */
	public final void replaceItem(OverlayItem old, OverlayItem item)
	{
		// old must be in the list; otherwise indexOf gives -1 and set throws.
		items.set(items.indexOf(old), item);
		this.populate();
	}
	
	/**
	 * Called from RouteLoader and DirectionsFetcher on their own threads, so the route is applied
	 * on the UI thread.
	 */
	public void setRoute(final PathData path)
	{
		// The fields and the path change only on the UI thread, which also runs draw, so a draw
		// never sees them half-updated. The map is also zoomed to fit the new points.
		DynamicActivity.instance.runOnUiThread(new Runnable() { public void run() {
		route=path;
		points=path.points;
		host.zoomToFit(points);
		rebuildPath();
		}});
	}
	
	public final void loadRoute(DataTable table, String northColumn, String eastColumn)
	{
		RouteLoader loader=new RouteLoader(this, table,northColumn,eastColumn);
		loader.start();
	}
	
	public final void loadDirections(String start, String end)
	{
		// Each end is "latitude;longitude" with dot or comma decimals, so "52,5;13,4" gives 52.5
		// and 13.4. Bad input throws here, on the caller's thread, before any fetch starts.
		start=start.replace(",", ".");
		String [] startParts=StringUtils.split(start,';');
		double startLat=Double.parseDouble(startParts[0]);
		double startLong=Double.parseDouble(startParts[1]);
		end=end.replace(",", ".");
		String [] endParts=StringUtils.split(end,';');
		double endLat=Double.parseDouble(endParts[0]);
		double endLong=Double.parseDouble(endParts[1]);
		
		DirectionsFetcher fetcher=new DirectionsFetcher(this,startLat, startLong, endLat, endLong);
		fetcher.start();
	}
	
	public final void dismissBubble()
	{
		hideBubble();
	}
	
	/**
	 * Unlike clearBubble, this keeps the layout, so the next tap reuses and moves it.
	 */
	public final void hideBubble()
	{
		if (bubbleLayout!=null)
			bubbleLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		((OverlayItem)items.get(i)).setMarker(boundCenterBottom(((OverlayItem)items.get(i)).getMarker(0)));
		return (OverlayItem)items.get(i);
	}
	
	/**
	 * Counts ACTION_MOVE events since the last ACTION_DOWN, to tell a tap from a drag.
	 */
	int dragCount;
	public final boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// The map may draw each overlay twice, a shadow pass and then the normal one; the route
		// and the location icon are drawn in the normal pass only.
		if (points!=null && !shadow)
		{
			
			rebuildPath();
			canvas.drawPath(routePath, paint);
		}
		super.draw(canvas, mapView, shadow);

		if (currentIcon==null)
		{
			currentIcon = BitmapFactory.decodeResource( DynamicActivity.instance.getResources(), DrawableIds.locationMarker);
			currentIcon=Bitmap.createScaledBitmap(currentIcon, DynamicActivity.instance.scaleByWidth(64), DynamicActivity.instance.scaleByWidth(64), true);
		}
		
		try
		{
			Point center=new Point();
			GeoPoint currentPoint=LocationTracker.instance.getCurrentPoint();
			// With no current point no icon is drawn.
			if (currentPoint!=null && !shadow)
			{
				host.mapView.getProjection().toPixels(currentPoint, center);
				canvas.drawBitmap(currentIcon, center.x-currentIcon.getWidth()/2, center.y-currentIcon.getHeight()/2,null);
			}
		}
		catch(Exception e)
		{
		}
		
		// Returning true asks the map to redraw right away, which keeps the location icon current.
		return true;
	}
	protected boolean onTap(int i) {
		
		this.selectedItem=this.createItem(i);
		this.selectedIndex=i;
		
		boolean layoutExists=true;
		// The bubble is built from the host's annotation item only when none exists; later taps
		// just move it.
		if (this.bubbleLayout==null)
        {
			layoutExists=false;
			if (this.bubbleLayout==null)
           	{
				this.bubbleLayout=new RelativeLayout(this.host.getContext());
           	}
           	else
           		bubbleLayout.removeAllViews();
       
			bubbleLayout=this.host.annotationItem.layoutInto(bubbleLayout);
		}
		final RelativeLayout bubble=this.bubbleLayout;
		bubble.setVisibility(View.GONE);
		if (this.selectedItem!=null) host.broadcastItemPosition(this.selectedIndex);
		final GeoPoint point = selectedItem.getPoint();
        Point p=new Point();  
        Projection proj=host.mapView.getProjection();
        p=proj.toPixels(point, p);
        // Raising the anchor by the marker height in pixels and converting it back puts the
        // bubble's bottom centre on the marker's top. MODE_MAP keeps the bubble tied to that point
        // as the map moves.
        p.y-=this.host.getMarkerHeight();
        GeoPoint altPoint=proj.fromPixels(p.x, p.y);
        MapView.LayoutParams params = new MapView.LayoutParams(
           LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, altPoint,
           MapView.LayoutParams.BOTTOM_CENTER);
        params.mode = MapView.LayoutParams.MODE_MAP;
        	bubble.setVisibility(View.VISIBLE);
        if (layoutExists) // just move the view
        	bubble.setLayoutParams(params);
        else
        	host.mapView.addView(bubble,params);
        host.mapView.getController().animateTo(selectedItem.getPoint());
        host.selectItem(host.getItem(i));
        return true;
    }

	public boolean onTouchEvent(MotionEvent e, MapView mapView)
	{
		// we preserve the default behaviour here by returning false
		if (e.getAction()==MotionEvent.ACTION_DOWN)
		{
			this.dragCount=0;
		}
		else if (e.getAction()==MotionEvent.ACTION_MOVE)
		{
			dragCount++;
			// Any drag stops the map from following the current location.
			this.host.setFollowLocation(false);
		}else if (e.getAction()==MotionEvent.ACTION_UP)
		{
			
			// Fewer than 6 moves between press and release count as a tap on the map, which
			// deselects the item and hides the bubble. A press with 3 moves deselects, and one
			// with 10 does not.
			if (this.dragCount<6)
			{
				
				this.host.selectItem(null);
				this.hideBubble();
				
			}
		}
		return false;
			
	  }
	
	public int size() {
		return items.size();
	}
	
}
