/*
 * On each execute, passes a buffer that the constructor built once to the inherited data channel's
 * flush, and ignores any error.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import com.quaberix.flexcoder2.data.Buffer;
import com.quaberix.flexcoder2.items.Action;

public final class FlushAction extends Action {

	public FlushAction(Context owner) {
		super(owner, 0, TYPE_FLUSH);
		
		buffer = new Buffer(1);
	}
	
	@Override
	public final String execute() {
		try {
			dataChannel.flush(buffer);
		}
		catch (Exception ex) {}
		
		return null;
	}
}
