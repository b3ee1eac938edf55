/*
 * Copies the Source value's string into the Assign item's value property and then reinitializes
 * that item. It always writes FlexItemView.valueKey and fires no change event, unlike
 * AssignPropertyAction. execute returns null and swallows any exception.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.FlexItemView;

public final class AssignValueAction extends Action {

	private static String sourceKey = "Source";
	private static String assignKey = "Assign";
	
	public AssignValueAction(Context owner) {
		super(owner, 0, TYPE_ASSIGN_VALUE);
	}

	@Override
	public final String execute() {
		
		try {
			ActionValue source = getValue(sourceKey);
			ActionValue assignTo = getValue(assignKey);
	
			// A missing Source assigns "".
			String sourceValue = "";
			
			if (source != null) {
				// getStringValue is used here, where AssignPropertyAction reads getText. The text
				// "null" is not replaced, so it is assigned as it is.
				sourceValue = source.getStringValue();
			}
			
			if (assignTo != null) {
				// The value is set before initialize, so initialize sees the new value. A null
				// item throws and is silently ignored.
				assignTo.getItem().applyProperty(FlexItemView.valueKey, sourceValue);
				assignTo.getItem().initialize();
			}
		}
		catch (Exception ex) {}
		
		return null;
	}
	
	@Override
	public final String toString() {
		String result = label;
		
		// A non-empty label gets the Source appended in brackets. An empty label falls back to the
		// base text.
		if (result.compareTo("")!=0) {

			ActionValue source = getValue(sourceKey);

			if (source != null) {
				result += " (" + source.toString() + ")";
			}		
		}
		else {
			result = super.toString();
		}

		return result;
	}
}
