/*
 * Runs on the UI thread, posted by ConfirmAction, reading the owner's title, message and both
 * button texts and passing them to showConfirm.
 */
package com.quaberix.flexcoder2.action;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class ConfirmRunnable implements Runnable
{
	final ConfirmAction	owner;

	ConfirmRunnable(ConfirmAction owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		try
		{
			// If any of the four parameters is null, getValue throws and the empty catch silently
			// skips the dialog.
			String title = owner.getParameter(ConfirmAction.titleKey).getValue();
			String message = owner.getParameter(ConfirmAction.messageKey).getValue();
			String positiveButton = owner.getParameter(ConfirmAction.positiveButtonKey)
					.getValue();
			String negativeButton = owner.getParameter(ConfirmAction.negativeButtonKey)
					.getValue();

			DynamicActivity.instance.showConfirm(owner.self, title, message,
					positiveButton, negativeButton);
		}
		catch (Exception ex)
		{
		}
	}
}
