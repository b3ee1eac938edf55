/*
 * Forwards a received broadcast's extras to DynamicActivity's bundle-event dispatch with true as
 * the second argument. StartupThread passes false for the extras the activity was launched with.
 */
package com.quaberix.flexcoder2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DisplayMessageReceiver extends BroadcastReceiver {
	
	final DynamicActivity activity;

	DisplayMessageReceiver(DynamicActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Dispatches the extras of the received broadcast as a bundle event.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		
		DynamicActivity.dispatchBundleEvent(intent.getExtras(), true);
	}
}
