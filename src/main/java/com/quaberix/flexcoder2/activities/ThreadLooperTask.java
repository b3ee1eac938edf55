/*
 * Gives a background thread its own looper so a Handler can be created there, then shows the alert
 * through that handler.
 */
package com.quaberix.flexcoder2.activities;

import android.os.Looper;
import android.os.Message;

/**
 * Starts a looper on the current thread and shows an alert through a handler
 * associated with it.
 */
final class ThreadLooperTask implements Runnable {

	final DynamicActivity activity;
	private final String message;
	private final String title;

	ThreadLooperTask(DynamicActivity activity, String message, String title) {
		super();
		this.activity = activity;
		this.message = message;
		this.title = title;
	}

	/**
	 * Prepares the looper, dispatches the alert message and starts looping.
	 */
	@Override
	public final void run() {
		// prepare must come first, because creating a Handler on a thread without a looper throws;
		// loop then keeps this thread serving messages.
		Looper.prepare();
		activity.handler = new MessageAlertHandler(this, message, title);
		Message msg = activity.handler.obtainMessage();
		activity.handler.dispatchMessage(msg);
		Looper.loop();
	}

}
