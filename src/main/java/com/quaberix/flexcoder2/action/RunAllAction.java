/*
 * Calls initialize on the item of each attached value, in list order.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.FlexItemView;

public final class RunAllAction extends Action {

	public RunAllAction(Context owner) {
		super(owner, 0, TYPE_RUN_ALL);
	}

	@Override
	public final String execute() {
		try {
			if (values != null) {
				for (int i = 0; i < values.size(); i++) {
					ActionValue currentValue = (ActionValue)values.elementAt(i);
					
					FlexItemView item = currentValue.getItem();
					
					// An item that is null or throws ends the loop, and later items are not
					// initialized.
					item.initialize();
				}
			}
		}
		catch (Exception ex) {}
		
		return null;
	}	
}
