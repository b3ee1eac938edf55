/*
 * Each drawable id gets a public field here that callers in any package can read. If a drawable is
 * renamed, only the reference here changes while callers keep using these field names.
 */
package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.sakarya.activities.R;

/**
 * Holds the drawable ids of the web toolbar, the loading view and the map.
 */
public final class DrawableIds {
	public static final int homeIcon = R.drawable.home_icon;
	public static final int addressIcon = R.drawable.address_icon;
	public static final int backIcon = R.drawable.back_icon;
	public static final int forwardIcon = R.drawable.forward_icon;
	public static final int refreshIcon = R.drawable.refresh_icon;
	public static final int loading = R.drawable.loading;
	public static final int satelliteModeIcon = R.drawable.satellite_mode_icon;
	public static final int roadmapModeIcon = R.drawable.roadmap_mode_icon;
	public static final int mapMarker = R.drawable.map_marker;
	public static final int followOnIcon = R.drawable.follow_on_icon;
	public static final int followOffIcon = R.drawable.follow_off_icon;
	public static final int locationMarker = R.drawable.location_marker;
}
