/*
 * Click handler for the map-type button; once the button exists, it switches between satellite and
 * street view through the owning map item.
 */
package com.quaberix.flexcoder2.map;

import android.view.View;

final class SatelliteToggleListener implements
        android.view.View.OnClickListener {
    final MapItem owner;

    SatelliteToggleListener(MapItem mapItem){
      owner = mapItem;
    }
    
    @Override
	public final void onClick(View v) {
		if(owner.mapTypeButton != null)
			owner.toggleMapType();
	}
}
