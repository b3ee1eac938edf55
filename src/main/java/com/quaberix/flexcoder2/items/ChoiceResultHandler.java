package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.ChoiceHandler;

/**
 * Maps the chosen label back to a source by text: a label equal to cameraString captures, anything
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
	public void onChoice(int which,String str)
	{
		if(str.compareTo(owner.cameraString)==0)DynamicActivity.instance.captureImage(owner.self);
		else DynamicActivity.instance.pickImage(owner.self);
	}
}
