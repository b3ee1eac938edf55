/*
 * Passes every uncaught throwable, from any thread, to RootApplication.reportError, which writes
 * the error log and exits.
 */
package com.quaberix.flexcoder2.activities;

import android.util.Log;

final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

	final RootApplication application;

	UncaughtExceptionLogger(RootApplication application) {
		super();
		this.application = application;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {

		RootApplication.reportError(ex);
		Log.e("ERROR", ex.getMessage() + "");

	}
}
