/*
 * which is the clicked entry's position, so items must be the array the dialog shows, in the same
 * order. For example, which 1 of the entries "A" and "B" gives the label "B".
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

import com.quaberix.flexcoder2.callbacks.ChoiceHandler;

/**
 * Hands the entry chosen in a list dialog, by index and label, to its handler.
 */
final class ListChoiceListener implements DialogInterface.OnClickListener {

	final DynamicActivity activity;
	private final ChoiceHandler handler;
	private final String[] items;

	ListChoiceListener(DynamicActivity activity, ChoiceHandler handler, String[] items) {
		super();
		this.activity = activity;
		this.handler = handler;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.onChoice(which, items[which]);
	}
}
