/*
 * A MapView with zoom controls and clicks enabled that reports zoom changes. After each child draw
 * it compares the zoom level with lastZoom and, when they differ, calls the listener's
 * onZoomChanged.
 */
package com.quaberix.flexcoder2.map;

import android.content.Context;
import android.graphics.Canvas;

import com.google.android.maps.MapView;

public final class ZoomAwareMapView extends MapView {

	private Context context;
	MapItem listener;
	public int lastZoom;
	public ZoomAwareMapView(Context c, MapItem listener, String apikey) {
		super(c, apikey);
		this.context=c;
		this.listener=listener;
		this.setBuiltInZoomControls(true);
		this.setClickable(true);
		this.setLongClickable(true);
	}
	 protected void dispatchDraw(Canvas canvas) {
         super.dispatchDraw(canvas);
         if (getZoomLevel() != lastZoom)
         {
        	 if (listener!=null)
        		 listener.onZoomChanged();
             // lastZoom is stored even without a listener; because it starts at 0, the first draw
             // at any other level counts as a change.
             lastZoom = getZoomLevel();
         }
	 }
}
