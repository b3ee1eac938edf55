/*
 * Shows a non-cancelable alert with a fixed message and title on whichever thread dispatches to
 * it; a DismissClickListener on the neutral button closes it.
 */
package com.quaberix.flexcoder2.activities;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Handler that shows an alert dialog with the given message and title.
 */

final class MessageAlertHandler extends Handler {

	final ThreadLooperTask owner;
	private final String message;
	private final String title;

	MessageAlertHandler(ThreadLooperTask threadLooperTask, String message, String title) {
		super();
		this.owner = threadLooperTask;
		this.message = message;
		this.title = title;
	}

	/**
	 * Handles the message directly on the calling thread.
	 */
	@Override
	public final void dispatchMessage(Message msg) {
		// Skips the message queue and callbacks, so the direct dispatch in ThreadLooperTask builds
		// the dialog at once on that thread.
		handleMessage(msg);
	}

	/**
	 * Shows the alert dialog.
	 */
	@Override
	public final void handleMessage(Message msg) {
		//show AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(DynamicActivity.instance);
		// Uses DynamicActivity.instance as its context, so that activity must already exist.
		builder.setMessage(message)
		.setCancelable(false)
		.setTitle(title)
		.setNeutralButton("Tamam",new DismissClickListener(this));
		builder.create().show();
	}
}
