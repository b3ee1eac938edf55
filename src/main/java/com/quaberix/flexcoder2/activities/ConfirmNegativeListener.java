/*
 * Calls onNegative for any click it receives, ignoring the button index and the dialog. The branch
 * that runs therefore depends only on the button this listener is set on.
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

import com.quaberix.flexcoder2.action.ConfirmAction;

/**
 * Runs the confirm action's negative branch when its dialog's negative button is clicked.
 */
final class ConfirmNegativeListener implements DialogInterface.OnClickListener {

	final DynamicActivity activity;
	private final ConfirmAction action;

	ConfirmNegativeListener(DynamicActivity activity, ConfirmAction action) {
		super();
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		action.onNegative();
	}
}
