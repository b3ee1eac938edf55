/*
 * Label whose constructor installs a click listener; for an enabled item it calls onTouched and
 * then fires the click event, and taps on a disabled item are ignored.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.view.View;

/**
 * LABEL BUTTON: a label that fires On Click when tapped. Base class of BUTTON.
 */
public class LabelButtonItem extends LabelItem {

	public LabelButtonItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);
		typeName = labelButtonType;
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enabled) {
					onTouched();
					fireEvent(EventBinding.onClickEvent);
				}
			}
		});
	}
}
