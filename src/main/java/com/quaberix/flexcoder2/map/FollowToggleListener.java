/*
 * Click handler for the map's follow button; it flips whether the map follows the current
 * location, but only after the button exists.
 */
package com.quaberix.flexcoder2.map;

import android.view.View;

final class FollowToggleListener implements
        android.view.View.OnClickListener {
    final MapItem owner;

    FollowToggleListener(MapItem mapItem){
      owner = mapItem;
    }
    
    @Override
	public final void onClick(View v) {
		if(owner.toggleButton != null)
			owner.setFollowLocation(!owner.followLocation);
    }
}
