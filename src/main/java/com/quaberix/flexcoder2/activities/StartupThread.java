/*
 * The two loading calls run in order on this thread, so the app definition is loaded only after
 * the managers exist. The launch extras are handled last, and none of this work blocks the UI
 * thread.
 */
package com.quaberix.flexcoder2.activities;

import android.os.Bundle;

import com.quaberix.flexcoder2.resources.ServiceClient;

/**
 * The program's start, off the UI thread: creates the managers, then loads the app definition
 * (stored or bundled), which shows the first page. Extras the activity was started with (a tapped
 * push notification) are then handed to the shown page as a passive push.
 */
final class StartupThread extends Thread {

	final DynamicActivity activity;

	StartupThread(DynamicActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.initManagers();
		ServiceClient.loadExportFile();

		// Without extras, nothing is dispatched.
		final Bundle extras = activity.getIntent().getExtras();
		if (extras != null) {
			// queued behind the first page, so its events are loaded when this runs
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DynamicActivity.dispatchBundleEvent(extras, false);
				}
			});
		}
	}
}
