package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.ChoiceHandler;

/**
 * Maps the chosen entry back to a source by its index: the first (cameraString) captures, anything
 * else picks from the gallery.
 */
final class ChoiceResultHandler implements ChoiceHandler
{
	final PhotoItem owner;
	
	ChoiceResultHandler(PhotoItem item)
	{
		owner=item;
	}
	
	@Override
	public void onChoice(int which,String label)
	{
		if(which==0)DynamicActivity.instance.captureImage(owner.self);
		else DynamicActivity.instance.pickImage(owner.self);
	}
}
