/*
 * The toast has to be made on the UI thread, so it is wrapped in a runnable. The activity serves
 * as the toast's context, and the text shows for the short duration.
 */
package com.quaberix.flexcoder2.activities;

import android.widget.Toast;

/**
 * Shows the text as a toast, on the UI thread.
 */
final class ShowMessageRunnable implements Runnable {

	final DynamicActivity activity;
	private final String text;

	ShowMessageRunnable(DynamicActivity activity, String text) {
		super();
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
