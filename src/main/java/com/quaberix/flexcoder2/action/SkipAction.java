/*
 * Moves the Source item to its last row with lastRow, then calls initialize on it; a missing item
 * or any error is ignored.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class SkipAction extends Action {

	private static String sourceKey = "Source";

	public SkipAction(Context owner) {
		super(owner, 0, TYPE_SKIP);
	}
	
	@Override
	public final String execute() {
		try {
			ActionValue source = getValue(sourceKey);
			
			if (source != null) {
				source.getItem().lastRow();
				source.getItem().initialize();
			}
		}
		catch (Exception ex) {}
		
		return null;
	}
}
