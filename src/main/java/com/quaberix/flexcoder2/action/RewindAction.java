/*
 * Moves the Source item back with resetRow, then calls initialize on it; a missing item or any
 * error is silently ignored.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class RewindAction extends Action {

	private static String sourceKey = "Source";

	public RewindAction(Context owner) {
		super(owner, 0, TYPE_REWIND);
	}
	
	@Override
	public final String execute() {
		try {
			ActionValue source = getValue(sourceKey);
			
			if (source != null) {
				source.getItem().resetRow();
				source.getItem().initialize();
			}
		}
		catch (Exception ex) {}
		
		return null;
	}
}
