/*
 * Runs on the UI thread to show a PhotoItem's current bitmap: it re-adds the container centered at
 * the bitmap size scaled by sizePercent, e.g. 960x1280 at 50 becomes 480x640, then sets the bitmap
 * as the container's background.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

final class SnapshotUpdater implements Runnable
{
	final PhotoItem owner;
	SnapshotUpdater(PhotoItem item)
	{
		owner=item;
	}
	
	@Override
	public void run()
	{
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(owner.snapshot.getWidth()*owner.sizePercent/100,owner.snapshot.getHeight()*owner.sizePercent/100);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The container is removed before it is added again, because addView rejects a child that
		// already has a parent.
		owner.removeAllViews();
		owner.addView(owner.container,lp);
		BitmapDrawable bd=new BitmapDrawable(owner.snapshot);
		owner.container.setBackgroundDrawable(bd);
	}
}
