/*
 * On each execute, hands a buffer created once in the constructor to the inherited data channel's
 * push; failures are swallowed and null is returned.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import com.quaberix.flexcoder2.data.Buffer;
import com.quaberix.flexcoder2.items.Action;

public final class PushAction extends Action {

	private static String sourceKey = "Source";
	private static String assignKey = "Assign";
	
	public PushAction(Context owner) {
		super(owner, 0, TYPE_PUSH);
		
		buffer = new Buffer(1);
	}

	@Override
	public final String execute() {
		
		try {
			dataChannel.push(buffer);
		}
		catch (Exception ex) {}
		
		return null;
	}
}
