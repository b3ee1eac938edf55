/*
 * Ends the whole process through System.exit with status 0.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import com.quaberix.flexcoder2.items.Action;

public final class ExitAction extends Action {
	
	public ExitAction(Context owner) {
		super(owner, 0, TYPE_EXIT);
	}
	
	@Override
	public final String execute() {
		
		try {
			System.exit(0);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Reached only if System.exit throws, for example when a security manager refuses it.
		return null;
		
	}
	
	@Override
	public final String toString() {
		String result = label;
		
		if (result.compareTo("")==0) {
			result = super.toString();
		}

		return result;
	}
}
