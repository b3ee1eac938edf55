package com.quaberix.flexcoder2.map;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.quaberix.flexcoder2.data.DataRow;
import com.quaberix.flexcoder2.items.ImageSource;
import com.quaberix.flexcoder2.resources.IdCounter;
import com.quaberix.flexcoder2.resources.StringUtils;

public final class GeoMarker {

	private double latitude;
	private double longitude;

	public int index;
	private GeoPoint point;
	private OverlayItem overlayItem;
	public DataRow dataRow;
	
	public Bitmap image;

	private boolean selected = false;

	public MapItem owner;

	public ImageSource iconStyle;

	/**
	 * An index of -1 takes the next id from markerSlot; given or generated, the index is registered
	 * there. Commas are read as decimal points, so "41,5" gives 41.5; unparseable or null input
	 * gives 0,0.
	 */
	public GeoMarker(MapItem owner, int index, String lat, String lng) {

		if (index == -1)
			index = IdCounter.instance.next(IdCounter.markerSlot);

		this.owner = owner;
		this.index = index;
		IdCounter.instance.register(IdCounter.markerSlot, index);

		try {
			this.latitude = Double.parseDouble(lat.replace(",", "."));
			this.longitude = Double.parseDouble(lng.replace(",", "."));
		} catch (Exception e) {
			this.latitude = 0;
			this.longitude = 0;
		}

		// GeoPoint takes microdegrees and the cast truncates, e.g. 41.5 becomes 41500000.
		this.point = new GeoPoint((int) (this.latitude * 1E6),
				(int) (this.longitude * 1E6));
		this.iconStyle = new ImageSource(-1);
	}

	/**
	 * Target size is the owner's width and height values times screen density; if scaling throws,
	 * the unscaled bitmap is used.
	 */
	private Drawable scaledDrawable() {

		Drawable drawable;
		try {

			drawable = new BitmapDrawable(Bitmap.createScaledBitmap(image, owner.getMarkerWidth()
							* StringUtils.getDensity(), owner.getMarkerHeight() * StringUtils.getDensity(),
					true));

		} catch (Exception e) {
			drawable = new BitmapDrawable(image);
		}

		return drawable;
	}

	public final String coordsToString() {

		return "" + latitude + ";" + longitude;
	}

	/**
	 * Expects exactly the "lat;lng" form coordsToString writes; anything else leaves the
	 * coordinates unchanged.
	 */
	public final void parseCoords(String str) {

		try {

			String[] parts = StringUtils.split(str, ';');

			if (parts.length == 2) {
				latitude = Double.parseDouble(parts[0]);
				longitude = Double.parseDouble(parts[1]);
				// The point and the overlay item the map shows move with the coordinates.
				point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
				if (overlayItem != null) {
					OverlayItem old = overlayItem;
					overlayItem = new OverlayItem(point, "", "");
					overlayItem.setMarker(old.getMarker(0));
					owner.overlay.replaceItem(old, overlayItem);
				}
			}

		} catch (Exception e) {

		}
	}

	public final void setSelected(boolean value) {
		selected = value;
	}

	public final GeoPoint getPoint() {
		return point;
	}

	/**
	 * Created once, with empty title and snippet, and again when parseCoords moves the marker.
	 */
	public final OverlayItem getOverlayItem() {
		if (overlayItem == null) {
			overlayItem = new OverlayItem(point, "", "");
		}
		return overlayItem;
	}

	public final Drawable getDrawable() {
	
		return scaledDrawable();
	}
}
