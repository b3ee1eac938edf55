/*
 * callback is read when the runnable runs, not when it is created, so a callback set or cleared in
 * between is the one that counts. With no callback set, the name is dropped.
 */
package com.quaberix.flexcoder2.activities;

/**
 * Tells the activity's callback the callback name, on the UI thread.
 */
final class NotifyCallbackRunnable implements Runnable {

	final DynamicActivity activity;
	private final String callbackName;

	NotifyCallbackRunnable(DynamicActivity activity, String callbackName) {
		super();
		this.activity = activity;
		this.callbackName = callbackName;
	}

	@Override
	public final void run() {
		if (activity.callback != null) {
			activity.callback.onCallback(callbackName);
		}
	}
}
