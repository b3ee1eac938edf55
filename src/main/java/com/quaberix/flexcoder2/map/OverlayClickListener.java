/*
 * Click handler set on the map item itself; it hides the route overlay's bubble once an overlay
 * has been created.
 */
package com.quaberix.flexcoder2.map;

import android.view.View;

final class OverlayClickListener implements
        android.view.View.OnClickListener {
        final MapItem owner;
    OverlayClickListener(MapItem mapItem){
      owner = mapItem;
    }
    
    @Override
	public final void onClick(View v) {
		if(owner.overlay != null)
			owner.overlay.hideBubble();
	}
}
