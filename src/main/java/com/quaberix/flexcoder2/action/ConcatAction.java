/*
 * Joins the string form of each attached value, in list order, into one result.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class ConcatAction extends Action {

	public ConcatAction(Context owner) {
		super(owner, 0, TYPE_CONCAT);
	}

	@Override
	public final String execute() {
		String result = null;
		
		try {
			result = "";
			
			if (values != null) {
				for (int i = 0; i < values.size(); i++) {
					ActionValue currentValue = (ActionValue)values.elementAt(i);
					
					String sourceValue = currentValue.getStringValue();
					
					result += sourceValue;
				}
			}
		}
		catch (Exception ex) {
			// Any failure, such as an element that is not an ActionValue, discards the partial
			// text and returns null; having no values gives an empty string.
			result = null;
		}
			
		return result;
	}
}
