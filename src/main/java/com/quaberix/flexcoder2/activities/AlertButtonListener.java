/*
 * The listener ignores which button and dialog were clicked: any click reports onOk to the
 * AlertAction it was built with.
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

import com.quaberix.flexcoder2.action.AlertAction;

/**
 * Tells the alert action its dialog's button was clicked.
 */
final class AlertButtonListener implements DialogInterface.OnClickListener {

	final DynamicActivity activity;
	private final AlertAction action;

	AlertButtonListener(DynamicActivity activity, AlertAction action) {
		super();
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		action.onOk();
	}
}
