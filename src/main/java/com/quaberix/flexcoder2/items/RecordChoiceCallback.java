/*
 * Answers the dialog that MediaPickerItem.setListener shows: index 0, the camera label, starts
 * capture with the owner's duration limit, and any other index opens the gallery picker.
 */
package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.ChoiceHandler;

final class RecordChoiceCallback implements ChoiceHandler {

	final MediaPickerItem owner;

	RecordChoiceCallback(MediaPickerItem owner) {
		this.owner = owner;
	}

	@Override
	public final void onChoice(int index, String value) {
		if (index == 0)
			DynamicActivity.instance.captureVideo(owner.self, owner.durationLimit);
		else
			DynamicActivity.instance.pickVideo(owner.self);
	}

}
