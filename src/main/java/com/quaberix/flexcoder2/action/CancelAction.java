/*
 * Clears the page stack of the item named by the Source value, then fires that item's clear-frame
 * event. This happens only when the item's typeName matches the frame layout type, and any other
 * item is left untouched. Errors are printed, and execute always returns null.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.PageStackItem;

public final class CancelAction extends Action {

	private static String sourceKey = "Source";
	
	public CancelAction(Context owner) {
		super(owner, 0, TYPE_CANCEL);
	}
	
	@Override
	public final String execute() {
		try {
			ActionValue source = getValue(sourceKey);

			if (source != null) {
				FlexItemView item = source.getItem();
				
				if (item != null) {
					if (item.typeName.compareTo(FlexItemView.frameLayoutType)==0) {
						((PageStackItem)item).clearStack();
						item.fireEvent(EventBinding.onClearFrameEvent);
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
}
