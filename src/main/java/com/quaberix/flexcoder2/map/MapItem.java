/*
 * Shows a data-driven map on a screen. Every MapItem shares one static map view, controller,
 * default marker and location tracker, and the item that last ran initialize holds the view as its
 * child. Properties arrive through applyPropertyNode or applyProperty, and annotation sub-items
 * through readSubObjectsDeferred and readSubObjects. initialize then rebuilds the overlay, turns
 * data source rows into GeoMarkers, places them and adds the follow and map-type buttons.
 * Selecting a marker fires annotation events, broadcastItemPosition feeds that marker's row to the
 * annotation children, and onAction detaches the view and stops the tracker.
 */
package com.quaberix.flexcoder2.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.quaberix.flexcoder2.activities.DrawableIds;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.config.AppConfig;
import com.quaberix.flexcoder2.data.DataRow;
import com.quaberix.flexcoder2.data.DataTable;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.GpsItem;
import com.quaberix.flexcoder2.items.ImageSource;
import com.quaberix.flexcoder2.items.ItemInfo;
import com.quaberix.flexcoder2.items.XmlLayoutContainer;
import com.quaberix.flexcoder2.resources.IdCounter;
import com.quaberix.flexcoder2.resources.StringUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class MapItem extends FlexItemView {
    /**
     * Static, so one map view is reused by every MapItem; clearViews and initialize move it
     * between items.
     */
    public static ZoomAwareMapView mapView;
    /**
     * Default marker, loaded once by getMarkerDrawable and shared by all instances.
     */
    private static Drawable markerDrawable;
    /**
     * Taken from mapView when the view is built, so the two are replaced together.
     */
    private static MapController mapController;
    private static LocationTracker tracker;
    public static String apiKeyDebug = "YOUR_MAPS_API_KEY_DEBUG";
    public static String apiKeyRelease = "YOUR_MAPS_API_KEY_RELEASE";
    /**
     * Property names used as the Name attribute of PROPERTY nodes in applyPropertyNode and
     * writePropertiesXml.
     */
    public static String itemLatitudeKey = "ItemLatitude";
    public static String itemLongitudeKey = "ItemLongitude";
    public static String zoomLevelKey = "ZoomLevel";
    public static String markerResourceKey = "MarkerResource";
    public static String markerWidthKey = "MarkerWidth";
    public static String markerHeightKey = "MarkerHeight";
    public static String windowCloseResourceKey = "WindowCloseResource";
    public static String windowWidthKey = "WindowWidth";
    public static String windowHeightKey = "WindowHeight";
    public static String windowAlignmentKey = "WindowAlignment";
    public static String closeIconWidthKey = "CloseIconWidth";
    public static String zoomPointKey = "ZoomPoint";
    public static String zoomLatitudeKey = "ZoomLatitude";
    public static String zoomLongitudeKey = "ZoomLongitude";
    public static String boxTypeKey = "Box Type";
    /**
     * Map type values; setMapType treats only an exact satellite match as satellite and any other
     * text as street view.
     */
    public static String satelliteType = "SATELLITE";
    public static String roadmapType = "ROADMAP";
    /**
     * zoomPoint values: the current-location label turns following on in initialize, and the
     * center mode fits all markers in refreshOverlays.
     */
    public static String currentLocationLabel = "Current Location";
    public static String centerMode = "Center";
    public static String customMode = "Custom";
    /**
     * SubObjectMode value for annotation children; with a Page suffix it marks the annotation page
     * itself.
     */
    public static String annotationType = "Annotation";
    /**
     * Marker whose annotation is open, or null; changed through selectItem.
     */
    public GeoMarker selectedItem;
    /**
     * GeoMarkers built by populateItems in row order; null until a data table has been loaded.
     */
    private Vector items;
    /**
     * Recreated by every initialize call; receives the marker overlay items and route requests.
     */
    RouteOverlay overlay;
    ImageView toggleButton;
    ImageView mapTypeButton;
    public String mapTypeValue;
    public String latitudeAttr;
    public String longitudeAttr;
    public String markerWidthAttr;
    public String markerHeightAttr;
    /**
     * Applied in initialize and again at the end of zoomToFit.
     */
    private int zoomLevel;
    public String zoomPoint;
    public boolean showToggleButton;
    public boolean followLocation;
    /**
     * Container for the popup content of the selected marker; broadcastItemPosition gives its
     * children the marker's data row.
     */
    public XmlLayoutContainer annotationItem;

    /**
     * Template for per-row marker icons; a cache id of -1 means no cached image, the same value
     * writePropertiesXml writes when there is no style.
     */
    public ImageSource markerStyle;

    /**
     * Defaults are satellite type, zoom 16, following on and zoom point "Current Location".
     */
    public MapItem(final Context context, ItemInfo info, int i) {
        super(context, info, i);
        mapTypeValue = satelliteType;
        latitudeAttr = "";
        longitudeAttr = "";
        markerWidthAttr = "";
        markerHeightAttr = "";
        zoomLevel = 16;
        zoomPoint = currentLocationLabel;
        showToggleButton = true;
        followLocation = true;
        typeName = mapType;
        setSize(80, -2);
        setGravity(Gravity.CENTER);
        // The tracker is the one the activity made at startup (LocationTracker.instance).
        tracker = LocationTracker.instance;
        // GpsItem.instance holds the last fix for the map and GetLocationAction.
        if(GpsItem.instance == null){
            new GpsItem(context, info);
        }
        // The map view is rebuilt only when it is absent or was created under another context. If
        // construction throws, the trace is printed and the earlier view and controller, possibly
        // null, stay in place.
        if(mapView == null || 
        		!MapItem.mapView.getContext().equals(context)){
        	try {
        		if(AppConfig.useDebugMapKey){
        			mapView = new ZoomAwareMapView(context, this, MapItem.apiKeyDebug);	
        		}
        		else{
        			mapView = new ZoomAwareMapView(context, this, MapItem.apiKeyRelease);	
        		}
				MapItem.mapController = mapView.getController();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
        }
        // Each item gets a fresh style with cache id -1, so no marker image is cached until a
        // MarkerResource property sets one.
        markerStyle = new ImageSource(-1);
        // The annotation container is registered with the screen manager and given a fixed 100 by
        // 100 size; readSubObjectsDeferred later reads its position node.
        final XmlLayoutContainer container = new XmlLayoutContainer(this.appContext, 0);
        DynamicActivity.instance.screenManager.registerScreen(container);
        container.setSize(100, 100);
        ItemInfo.setCurrent(null);
        this.annotationItem = container;
        // A click on the item itself, outside any marker, hides the open bubble.
        this.setOnClickListener(new OverlayClickListener(this));
    }
    
    /**
     * Replaces the shared view's overlays with this item's overlay, so markers from any other
     * MapItem disappear from the view. Each marker uses the bitmap populateItems loaded for its
     * row, or else the shared default marker. Points are gathered for fitting only while an
     * overlay exists. Only the center zoom point triggers zoomToFit; other values keep the zoom
     * that initialize set.
     */
    private void refreshOverlays() {
    	Vector markers = this.items;
		ArrayList points = new ArrayList();
        int itemCount = 0;
        if(markers != null){
        	itemCount = markers.size();	
        }
        
        // Add overlays to MapView
        final List<Overlay> overlays = MapItem.mapView.getOverlays();
        overlays.clear();
        overlays.add(this.overlay);
        for (int i = 0; i < itemCount; i++) {
            GeoMarker item = (GeoMarker) markers.elementAt(i);
            OverlayItem oItem = item.getOverlayItem();
            oItem.setMarker(item.image != null ? item.getDrawable() : this.getMarkerDrawable());
            if(this.overlay != null){
            	this.overlay.addItem(oItem);
            	points.add(item.getPoint());
            }	
        }
        if(this.zoomPoint != null && this.zoomPoint.compareTo(MapItem.currentLocationLabel) != 0){
        	if(this.zoomPoint.compareTo(MapItem.centerMode) == 0){
        		this.zoomToFit(points);
        	}
        }
    }
    
    /**
     * Rebuilds items from the table, and a null table leaves the old list untouched. The row
     * position becomes the marker index even when null rows are skipped, so indices can have gaps.
     * For example, rows 0 and 2 with row 1 null give two markers with indexes 0 and 2;
     * applyProperty therefore searches by index, not position.
     */
    private void populateItems(DataTable table) {
    	if(table != null){
    	        int count = table.getRowCount();
    	        this.items = new Vector();
    	        for (int i = 0; i < count; i++) {
    	        	DataRow row = table.getRow(i);
    	        	if(row != null){
    	        		// The latitude and longitude settings may hold bracketed column
    	        		// references, which are resolved against this row.
    	        		final String latitude = resolveBracketedText(row, this.latitudeAttr);
    	                final String longitude = resolveBracketedText(row, this.longitudeAttr);
    	                final GeoMarker geoMarker = new GeoMarker(this, i, latitude, longitude);
    	                if (this.items == null) {
    	                    this.items = new Vector();
    	                }
    	                this.items.add(geoMarker);
    	                if (row != null) {
    	                    geoMarker.dataRow = row;
    	                    final ImageSource markerStyle = geoMarker.owner.markerStyle;
    	                    final ImageSource imageSource = geoMarker.iconStyle;
    	                    Bitmap bitmap = null;
    	                    if (markerStyle != null && row != null) {
    	                        // The marker copies the style's cache id, then takes its source
    	                        // from the style URL with this row's values substituted. A value
    	                        // starting with http becomes a URL, and any other value is parsed
    	                        // as a source description.
    	                        imageSource.setCacheId(markerStyle.cacheId);
    	                        String mappingPath = resolveBracketedText(row, markerStyle.getSourceUrl());
    	                        if (mappingPath != null) {
    	                            if (mappingPath.startsWith("http")) {
    	                                imageSource.setUrl(mappingPath);
    	                            }
    	                            else {
    	                                imageSource.parseSource(mappingPath);
    	                            }
    	                        }
    	                        // A bitmap is fetched only for cached sources; otherwise image
    	                        // stays null and refreshOverlays falls back to the default marker.
    	                        if (imageSource.getInputType() == ImageSource.TYPE_CACHE) {
    	                            bitmap = imageSource.getBitmap();
    	                        }
    	                    }
    	                    geoMarker.image = bitmap;
    	                }
    	        	}
    	        }
    	}
    }
    
    /**
     * A null value is ignored. Otherwise the value is stored and the shared view is switched, so
     * mapView must already exist. Only an exact SATELLITE match gives satellite mode; ROADMAP or
     * any other text gives street view. The button icon follows when the button exists.
     */
    private void setMapType(String value) {
        if (value != null) {
        	this.mapTypeValue = value;
        	if(value.compareTo(MapItem.satelliteType) == 0){
        		MapItem.mapView.setSatellite(true);
        		MapItem.mapView.setStreetView(false);
        		if(this.mapTypeButton != null){
        			this.mapTypeButton.setImageResource(DrawableIds.satelliteModeIcon);
        		}
        	}
        	else{
        		MapItem.mapView.setSatellite(false);
        		MapItem.mapView.setStreetView(true);
        		if(this.mapTypeButton != null){
        			this.mapTypeButton.setImageResource(DrawableIds.roadmapModeIcon);
        		}
        	}
        }
    }
    
    /**
     * Detaches the shared map view from the RelativeLayout that holds it, which may belong to
     * another MapItem. It also drops this item's two buttons so initialize builds them again. The
     * buttons are removed only when the view had a parent. Errors are swallowed, so a failed
     * detach leaves the views as they were.
     */
    private void clearViews() {
        try {
            if (MapItem.mapView.getParent() != null) {
                try {
                    RelativeLayout rl = (RelativeLayout) MapItem.mapView.getParent();
                    if(rl != null){
                    	rl.removeView(MapItem.mapView);
                    }
                    if(this.toggleButton != null){
                    	this.removeView(this.toggleButton);
                    	this.toggleButton = null;
                    }
                    if(this.mapTypeButton != null){
                    	this.removeView(this.mapTypeButton);
                    	this.mapTypeButton = null;
                    }
                }
                catch (Exception e) {
                }
            }
            if(this.overlay != null){
            	this.overlay.clearBubble();	
            }
        }
        catch (Exception ex) {
        }
    }
    
    /**
     * Loaded on first use and kept in a static field, so every MapItem shares one drawable
     * instance.
     */
    private Drawable getMarkerDrawable() {
        if (MapItem.markerDrawable == null) {
        	MapItem.markerDrawable = this.getResources().getDrawable(DrawableIds.mapMarker);	
        }
        return MapItem.markerDrawable;
    }
    
    /**
     * The base class answers first, and the map keys are checked only when it returns null. Keys
     * with no value here, or needing a selection that is missing, also yield null.
     */
    @Override
    public final String getPropertyValue(String property) {
        String result = super.getPropertyValue(property);
        if (result == null) {
            if (property.compareTo(selectedIndexKey) == 0) {
                if (this.selectedItem != null) {
                    result = String.valueOf(this.selectedItem.index);
                }
            }
            else if (property.startsWith(selectedTableRowKey)) {
                GeoMarker currentItem = this.selectedItem;
                if (currentItem == null) {
                    if (this.items != null && this.items.size() > 0) {
                        currentItem = (GeoMarker) this.items.elementAt(0);
                    }
                    else {
                        currentItem = null;
                    }
                }
                if (currentItem != null && currentItem.dataRow != null) {
                    String[] parts = StringUtils.split(property, '|');
                    if (parts.length == 2) {
                        final String columnName = parts[1];
                        result = currentItem.dataRow.getFieldByName(columnName);
                    }
                }
            }
            else if (property.compareTo(selectedCoordinateKey) == 0) {
                if (this.selectedItem != null) {
                    result = this.selectedItem.coordsToString();
                }
            }
            else if (property.compareTo(mapTypeKey) == 0) {
                result = this.mapTypeValue;
            }
            else if (property.compareTo(centerCoordinateKey) == 0) {
                // Reads the geo point under the view's center pixel and turns microdegrees into
                // degrees, so a latitude of 48858400 becomes 48.8584; latitude and longitude are
                // joined with ';'.
                if (MapItem.mapView != null) {
                    final GeoPoint fromPixels = MapItem.mapView.getProjection().fromPixels(MapItem.mapView.getWidth() / 2, MapItem.mapView.getHeight() / 2);
                    result = String.valueOf(fromPixels.getLatitudeE6() / 1000000.0) + ";" + fromPixels.getLongitudeE6() / 1000000.0;
                }
                else {
                    // Fixed fallback used when no map view exists; the latitude and longitude keys
                    // below return its two halves.
                    result = "41.046314;29.007246";
                }
            }
            else if (property.compareTo(centerLatitudeKey) == 0) {
                if (MapItem.mapView != null) {
                    result = String.valueOf(MapItem.mapView.getProjection().
                    		fromPixels(MapItem.mapView.getWidth() / 2, MapItem.mapView.getHeight() / 2).
                    		getLatitudeE6() / 1000000.0);
                }
                else {
                    result = "41.046314";
                }
            }
            else if (property.compareTo(centerLongitudeKey) == 0) {
                if (MapItem.mapView != null) {
                    result = String.valueOf(MapItem.mapView.getProjection().fromPixels(MapItem.mapView.getWidth() / 2, MapItem.mapView.getHeight() / 2).getLongitudeE6() / 1000000.0);
                }
                else {
                    result = "29.007246";
                }
            }
        }
        return result;
    }
    
    /**
     * Appends PROPERTY elements with Name and Value attributes for the map type, the latitude and
     * longitude settings and the marker resource, in the shape applyPropertyNode reads back.
     */
    @Override
    public final Element writePropertiesXml(final Document document, final Element element) {
        final Element propertiesElement = super.writePropertiesXml(document, element);
        final Element mapTypeElement = document.createElement("PROPERTY");
        mapTypeElement.setAttribute("Name", FlexItemView.mapTypeKey);
        mapTypeElement.setAttribute("Value", this.mapTypeValue);
        propertiesElement.appendChild(mapTypeElement);
        final Element latitudeElement = document.createElement("PROPERTY");
        latitudeElement.setAttribute("Name", MapItem.itemLatitudeKey);
        latitudeElement.setAttribute("Value", this.latitudeAttr);
        propertiesElement.appendChild(latitudeElement);
        final Element longitudeElement = document.createElement("PROPERTY");
        longitudeElement.setAttribute("Name", MapItem.itemLongitudeKey);
        longitudeElement.setAttribute("Value", this.longitudeAttr);
        propertiesElement.appendChild(longitudeElement);
        final Element markerElement = document.createElement("PROPERTY");
        markerElement.setAttribute("Name", MapItem.markerResourceKey);
        // The marker resource value is the style's cache id, or -1 without a style. The style then
        // writes its own attributes into the same element, which applyPropertyNode passes back to
        // fromXml.
        int cacheId;
        if (this.markerStyle != null) {
            cacheId = this.markerStyle.cacheId;
        }
        else {
            cacheId = -1;
        }
        markerElement.setAttribute("Value", String.valueOf(cacheId));
        this.markerStyle.toXml(markerElement);
        propertiesElement.appendChild(markerElement);
        return propertiesElement;
    }
    
    /**
     * Takes over the shared map view for this item, and the order of steps matters. The view is
     * detached from any earlier parent first, and the overlay is recreated before refreshOverlays
     * adds markers to it. The buttons are built only after the view is added, so they sit in this
     * layout above it. Any exception ends the setup silently and can leave the item partly built.
     */
    @Override
    public final void initialize() {
        try {
        	clearViews();
        	MapItem.mapView.setLayoutParams(new 
        			RelativeLayout.LayoutParams(this.designWidth, this.designHeight));
        	// A new overlay is made every time, after the old one's bubble is closed, so no
        	// markers from an earlier load remain on it.
        	if(this.overlay == null){
        		this.overlay = new RouteOverlay(this.getMarkerDrawable(), this);	
        	}
        	else{
            		this.overlay.clearBubble();
            	this.overlay = new RouteOverlay(this.getMarkerDrawable(), this);
        	}

        	MapItem.mapController.setZoom(this.zoomLevel);
        	// The shared map view reports zoom changes to the item that shows it.
        	MapItem.mapView.listener = this;
        	this.addView(MapItem.mapView);
        	
        	// The shared tracker, when present, starts reporting fixes to this item.
        	if(MapItem.tracker != null){
        		MapItem.tracker.start(this);
        	}
        	// Items are rebuilt only when a data source is bound; without one, refreshOverlays
        	// shows whatever items are already loaded.
        	if(this.loadDataSource() != null){
        		this.populateItems(this.loadDataSource().getResult());	
        	}
        	this.refreshOverlays();
        	if(this.showToggleButton){
        		// Buttons are created only when missing, so initialize rebuilds them after
        		// clearViews dropped them but never adds a second one.
        		if(this.toggleButton == null){
        			this.toggleButton = new ImageView(this.appContext);
            		// A button 64 units wide, scaled by screen width, placed bottom left with a
            		// margin of 10.
            		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DynamicActivity.instance.scaleByWidth(64), DynamicActivity.instance.scaleByWidth(64));
            		// setFollowLocation uses toggleButton, so it must run after the button is
            		// assigned. Following starts only when the zoom point is "Current Location".
            		this.setFollowLocation(this.zoomPoint.compareTo(MapItem.currentLocationLabel) == 0);
            		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            		layoutParams.setMargins(10, 0, 0, 10);
            		this.toggleButton.bringToFront();
            		this.addView(this.toggleButton, layoutParams);
            		this.toggleButton.setOnClickListener(new FollowToggleListener(this));
        		}
        	}
        	// The map type button is built whether or not showToggleButton is set. setMapType runs
        	// after the button exists, so its icon matches the stored type.
        	if(this.mapTypeButton == null){
        		this.mapTypeButton = new ImageView(this.appContext);
        		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DynamicActivity.instance.scaleByWidth(128), DynamicActivity.instance.scaleByWidth(128));
        		this.setMapType(this.mapTypeValue);
        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        		this.addView(this.mapTypeButton, layoutParams);
        		this.mapTypeButton.setOnClickListener(new SatelliteToggleListener(this));
        	}
        }
        catch (Exception ex) {}
    }
    
    /**
     * Every non-null fix is stored in GpsItem, but the map pans only while following. Degrees
     * become truncated microdegrees, so 41.5 gives 41500000.
     */
    public final void centerOnLocation(Location location) {
        if (location != null) {
        	Log.e("gpsobject", "location finded on map...");
        	GpsItem.instance.setLocation(location);
            if (this.followLocation) {
                GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1000000.0), (int) (location.getLongitude() * 1000000.0));
                MapItem.mapController.animateTo(point);
            }
        }
    }
    
    /**
     * If a marker was already selected, it is deselected first. Choosing that same marker again
     * fires item-selected; choosing another marker, or none, fires annotation-close. A non-null
     * item is then selected and fires annotation-open. Re-selecting marker A fires item-selected
     * then annotation-open, and passing null only closes the current annotation.
     */
    public final void selectItem(GeoMarker item) {
        if (this.selectedItem != null) {
            this.selectedItem.setSelected(false);
            if (this.selectedItem.equals(item)) {
                this.fireEvent(EventBinding.onItemSelectedEvent);
            }
            else {
                this.fireEvent(EventBinding.onAnnotationCloseEvent);
            }
        }
        if (item != null) {
            item.setSelected(true);
            this.selectedItem = item;
            this.fireEvent(EventBinding.onAnnotationOpenEvent);
        }
        this.selectedItem = item;
    }
    
    /**
     * Passes the table and column names to the overlay; nothing happens before initialize has
     * created the overlay.
     */
    public final void loadRoute(DataTable table, String latitudeColumn, String longitudeColumn) {
    	
        if(this.overlay != null){
        	this.overlay.loadRoute(table, latitudeColumn, longitudeColumn);	
        }
    }
    
    /**
     * Builds the bounding box of the points in microdegrees. The start values are the opposite
     * extremes, so the first point sets every edge. Points (10000000, 20000000) and (12000000,
     * 24000000) give center (11000000, 22000000), and spans of 2200000 by 4400000 after the 10
     * percent margin. With an empty list the edges stay crossed and the center is (0, 0).
     */
    public final void zoomToFit(final List list) {
            int northmost = -90000000;
            int westmost = 180000000;
            int southmost = 90000000;
            int eastmost = -180000000;
        for (final GeoPoint point : (List<GeoPoint>) list) {
            northmost = Math.max(northmost, point.getLatitudeE6());
            westmost = Math.min(westmost, point.getLongitudeE6());
            southmost = Math.min(southmost, point.getLatitudeE6());
            eastmost = Math.max(eastmost, point.getLongitudeE6());
        }
        final GeoPoint mapCenterPoint = new GeoPoint((northmost + southmost) / 2, (westmost + eastmost) / 2);
        final int latSpanE6 = (int) (1.1 * Math.abs(northmost - southmost));
        final int lonSpanE6 = (int) (1.1 * Math.abs(eastmost - westmost));
        
        MapItem.mapController.animateTo(mapCenterPoint);
        MapItem.mapController.zoomToSpan(latSpanE6, lonSpanE6);
        // The final setZoom replaces the level chosen by zoomToSpan with the configured zoomLevel.
        MapItem.mapController.setZoom(this.zoomLevel);
    }
    
    /**
     * Reads only PROPERTY children, and each must carry Name and Value attributes. Names this
     * class does not handle are passed one node at a time to the base class.
     */
    @Override
    public final void applyPropertyNode(final Node node) {
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final Node currentNode = childNodes.item(i);
            if (currentNode.getNodeName().compareTo("PROPERTY") == 0) {
                final String name = currentNode.getAttributes().getNamedItem("Name").getNodeValue();
                final String value = currentNode.getAttributes().getNamedItem("Value").getNodeValue();
                if (name.compareTo(FlexItemView.mapTypeKey) == 0) {
                    // Applied at once through setMapType, so the shared map view must exist.
                    this.setMapType(value);
                }
                else if (name.compareTo(MapItem.itemLatitudeKey) == 0) {
                	this.latitudeAttr = value;
                }
                else if (name.compareTo(MapItem.itemLongitudeKey) == 0) {
                	this.longitudeAttr = value;
                }
                else if (name.compareTo(MapItem.zoomLevelKey) == 0) {
                	// Non-numeric text makes Integer.parseInt throw NumberFormatException, which
                	// ends the loop.
                	this.zoomLevel = Integer.parseInt(value);
                }
                else if (name.compareTo(MapItem.zoomPointKey) == 0) {
                	this.zoomPoint = value;
                }
                else if (name.compareTo(MapItem.markerResourceKey) == 0) {
                    final ImageSource markerStyle = this.markerStyle;
                    // A cache id of -1 keeps the style's current id; the node then goes to fromXml
                    // in every case.
                    final int cacheId = Integer.parseInt(value);
                    if (markerStyle != null && cacheId != -1) {
                        markerStyle.setCacheId(cacheId);
                    }
                    this.markerStyle.fromXml(currentNode);
                }
                else if (name.compareTo(MapItem.markerWidthKey) == 0) {
                	this.markerWidthAttr = value;
                }
                else if (name.compareTo(MapItem.markerHeightKey) == 0) {
                	this.markerHeightAttr = value;
                }
                else {
                    super.applyPropertyNode(currentNode);
                }
            }
        }
    }
    
    /**
     * toggleButton must be non-null, since both branches set its icon. Turning following on pans
     * at once to the last fix held by GpsItem; centerOnLocation ignores a null fix.
     */
    public final void setFollowLocation(boolean state) {
        if (this.followLocation != state) {
        	this.followLocation = state;
        }
        if(this.followLocation){
        	this.toggleButton.setImageResource(DrawableIds.followOnIcon);
        	this.centerOnLocation(GpsItem.instance.getLocation());
        }
        else{
        	this.toggleButton.setImageResource(DrawableIds.followOffIcon);
        }
    }
    
    /**
     * Handles the keys the base class rejects. It returns true for each map key it recognizes,
     * even those accepted without effect, and false otherwise.
     */
    @Override
    public final boolean applyProperty(final String property, String value) {
        boolean result = false;
        if (!super.applyProperty(property, value)) {
            if (property.compareTo(FlexItemView.selectedIndexKey) == 0) {
                GeoMarker item = null;
                // The value is matched against each marker's index, not its list position. No
                // match selects null, which closes the current annotation. Non-numeric text throws
                // NumberFormatException.
                final int index = Integer.parseInt(value);
                if (this.items != null) {
                    for (int i = 0; i < this.items.size(); ++i) {
                        GeoMarker candidate = (GeoMarker) this.items.elementAt(i);
                        if (candidate != null && candidate.index == index){
                            item = candidate;
                            break;
                        }
                    }
                }
                selectItem(item);
                result = true;
            }
            else if (property.compareTo(FlexItemView.selectedTextKey) == 0) {
                result = true;
            }
            else if (property.compareTo(FlexItemView.selectedDescriptionKey) == 0) {
                result = true;
            }
            else if (property.compareTo(FlexItemView.selectedValueKey) == 0) {
                result = true;
            }
            else if (property.compareTo(FlexItemView.selectedCoordinateKey) == 0) {
                if (this.selectedItem != null) {
                    // Coordinates go only into the selected marker; with no selection the value is
                    // dropped but still reported as applied.
                    this.selectedItem.parseCoords(value);
                }
                result = true;
            }
            else if (property.compareTo(FlexItemView.mapTypeKey) == 0) {
                // Only the stored name changes here; the view keeps its current type.
                this.mapTypeValue = value;
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Looks the marker up by list position through getItem. It then sets the marker's data row as
     * the data context of each direct child of the annotation container, so the popup shows that
     * row. An unknown position, a marker without a row, or an empty container does nothing.
     */
    public final void broadcastItemPosition(final int index) {
        final GeoMarker item = this.getItem(index);
        if (item != null) {
            if (this.annotationItem != null) {
                final DataRow dataRow = item.dataRow;
                if (dataRow != null) {
                    final Vector children = this.annotationItem.children;
                    if (children != null) {
                        final Enumeration<FlexItemView> elements = children.elements();
                        while (elements.hasMoreElements()) {
                            final FlexItemView flexItemView = elements.nextElement();
                            if (flexItemView != null) {
                                flexItemView.setDataContext(dataRow);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Passes start and end unchanged to the overlay; ignored until initialize has created the
     * overlay.
     */
    public final void loadDirections(String start, String end) {
        if(this.overlay != null){
        	this.overlay.loadDirections(start, end);	
        }
    }
    
    /**
     * Returns null when the list is missing or the position is outside 0 to size minus 1.
     */
    public final GeoMarker getItem(int index) {
        GeoMarker item = null;
        if (this.items != null && index >= 0 && index < this.items.size()) {
            item = (GeoMarker) this.items.elementAt(index);
        }
        return item;
    }
    
    /**
     * Applies saved settings to annotation views that already exist. Each child node's Id is
     * mapped through IdCounter and matched to a container child or to the container itself. The
     * match then reads the node and is bound to this item's data source. Without a data source the
     * binding throws and is skipped. Position rules are reset once, after all nodes.
     */
    @Override
    public final void readSubObjects(final Node node) {
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final Node currentNode = childNodes.item(i);
            final String idText = currentNode.getAttributes().getNamedItem("Id").getNodeValue();
            final int id = IdCounter.instance.lookup(IdCounter.itemSlot, Integer.parseInt(idText));
            FlexItemView viewById = this.annotationItem.findChildById(id);
            if (viewById == null && this.annotationItem.getId() == id) {
                viewById = this.annotationItem;
            }
            if (viewById != null) {
                viewById.readObjectNode(currentNode);
                try {
                    viewById.setDataSourceId(this.loadDataSource().id);
                }
                catch (Exception ex) {}
            }
        }
        this.annotationItem.resetPositionRules();
    }
    
    /**
     * Builds the annotation content. Nodes with mode Annotation become new children of the
     * container. The AnnotationPage node sets the container's own id, position and layout, then
     * sizes its page to the container's design size, pinned at 0, 0. Other modes are ignored.
     * Every node must carry Id, Name, RelativeLayoutId, Type and SubObjectMode attributes.
     */
    @Override
    public final void readSubObjectsDeferred(final Node node) {
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final Node currentNode = childNodes.item(i);
            final String idText = currentNode.getAttributes().getNamedItem("Id").getNodeValue();
            final int id = IdCounter.instance.lookup(IdCounter.itemSlot, Integer.parseInt(idText));
            final String name = currentNode.getAttributes().getNamedItem("Name").getNodeValue();
            final String parentIdText = currentNode.getAttributes().getNamedItem("RelativeLayoutId").getNodeValue();
            final int parentId = IdCounter.instance.lookup(IdCounter.itemSlot, Integer.parseInt(parentIdText));
            final String type = currentNode.getAttributes().getNamedItem("Type").getNodeValue();
            final String subObjectMode = currentNode.getAttributes().getNamedItem("SubObjectMode").getNodeValue();
            FlexItemView item = null;
            if (subObjectMode.compareTo(MapItem.annotationType) == 0) {
            	item = this.annotationItem.createItem(id, type, currentNode);
            } 
            else if (subObjectMode.compareTo(MapItem.annotationType + "Page") == 0) {
                this.annotationItem.viewId = id;
                this.annotationItem.readPositionNode(currentNode);
                this.annotationItem.updateLayout();
                this.annotationItem.page.setSize(this.annotationItem.designWidth, this.annotationItem.designHeight);
                this.annotationItem.page.setXRuleFromStrings(FlexItemView.customKey, "0", "");
                this.annotationItem.page.setYRuleFromStrings(FlexItemView.customKey, "0", "");
            }
            if (item != null) {
                // A new child is attached to the mapped RelativeLayoutId before its position is
                // read.
                item.setParentFrameId(parentId);
                item.readPositionNode(currentNode);
            }
        }
    }
    
    @Override
    public final void onAction() {
    	// Detaches the shared map view and clears the bubble; location updates stop.
    	clearViews();
    	if(MapItem.tracker != null){
    		MapItem.tracker.stop();
    	}
    }

    /**
     * Called by the map view when the zoom level changes; dismisses the route overlay's bubble.
     */
    public final void onZoomChanged() {
        if(this.overlay != null){
        	this.overlay.dismissBubble();
        }
    }
    
	/**
	 * Flips between satellite and street view. mapTypeButton must exist. mapTypeValue is not updated,
	 * so getPropertyValue keeps reporting the earlier type.
	 */
	public final void toggleMapType(){
    	if(MapItem.mapView != null){
    		if(MapItem.mapView.isStreetView()){
    			MapItem.mapView.setSatellite(true);
    			MapItem.mapView.setStreetView(false);
    			this.mapTypeButton.setImageResource(DrawableIds.satelliteModeIcon);
    		}
    		else{
    			MapItem.mapView.setSatellite(false);
    			MapItem.mapView.setStreetView(true);
    			this.mapTypeButton.setImageResource(DrawableIds.roadmapModeIcon);	
    		}
    	}
    }
	
	/**
	 * Parses the configured width and falls back to 64 when the result is not positive;
	 * getMarkerHeight does the same for height.
	 */
	public final int getMarkerWidth(){
		int width = DynamicActivity.instance.parseDimension(this.markerWidthAttr);
		if(width <= 0){
			width = 64;
		}
		return width;
	}
	
	public final int getMarkerHeight(){
		int height = DynamicActivity.instance.parseDimension(this.markerHeightAttr);
		if(height <= 0){
			height = 64;
		}
		return height;
	}
}
