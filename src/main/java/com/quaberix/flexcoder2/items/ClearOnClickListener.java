package com.quaberix.flexcoder2.items;

import android.view.View;

/**
 * Routes every click on the item to onRemoved.
 */
final class ClearOnClickListener implements android.view.View.OnClickListener
{
	final PhotoItem owner;
	ClearOnClickListener(PhotoItem item)
	{
		owner=item;
	}
	
	@Override
	public void onClick(View v)
	{
		owner.onRemoved();
	}
}
