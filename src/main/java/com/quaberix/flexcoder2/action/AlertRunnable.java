/*
 * Runs on the UI thread, posted by AlertAction, reading the owner's title, message and button text
 * and passing them with the owner to the activity's showAlert.
 */
package com.quaberix.flexcoder2.action;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class AlertRunnable implements Runnable
{
	final AlertAction	owner;

	AlertRunnable(AlertAction owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		try
		{
			// A null parameter throws here and the catch skips the alert.
			String title = owner.getParameter(AlertAction.titleKey).getValue();
			String message = owner.getParameter(AlertAction.messageKey).getValue();
			String buttonName = owner.getParameter(AlertAction.buttonNameKey).getValue();

			DynamicActivity.instance.showAlert(owner.self, title, message,
					buttonName);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
