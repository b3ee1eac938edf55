/*
 * Closes the dialog it is attached to when any of its buttons is clicked, whichever one it is;
 * MessageAlertHandler attaches it to its neutral button.
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

/**
 * Dismisses the dialog when its neutral button is clicked.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	
	final MessageAlertHandler handler;

	DismissClickListener(MessageAlertHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) { //neutral button click event
		 dialog.dismiss();
	}
}
