package com.quaberix.flexcoder2.map;

import android.view.View;

final class OverlayClickListener implements
        android.view.View.OnClickListener {
        final MapItem owner;
    OverlayClickListener(MapItem paramMapItem){
      owner = paramMapItem;
    }
    
    @Override
	public final void onClick(View v) {
		MapItem mapItem = owner;
		if(mapItem.overlay != null)
			mapItem.overlay.hideBubble();
	}
}
