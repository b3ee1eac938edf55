/*
 * Passes taps on a photo item's view to that item.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

/**
 * Routes every click on the item to onTouched.
 */
final class PhotoClickListener implements android.view.View.OnClickListener
{
	/**
	 * The PhotoItem the clicks go to; it is fixed when the listener is built.
	 */
	final PhotoItem owner;
	PhotoClickListener(PhotoItem item)
	{
		owner=item;
	}
	
	@Override
	public void onClick(View v)
	{
		owner.onTouched();
	}
}
