package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventBinding;

/*
 * Shows action on the screen while directing the flow with event bindings.
 * 
 * Title parameter is the title of confirm frame.
 * 
 * Message parameter is the message of confirm frame.
 * 
 * Positive ButtonName parameter is the button text of first button of confirm frame.
 * 
 * Negative ButtonName parameter is the button text of second button of confirm frame.
 * 
 * Events:
 * onPositiveClick event is called when first button of confirm is clicked.
 * onNegativeClick event is called when second button of confirm is clicked.
 */
public final class ConfirmAction extends Action
{
	/*
	 * Title parameter name.
	 * 
	 * @see Action
	 */
	static String titleKey = "Title";

	/*
	 * Message parameter name.
	 * 
	 * @see Action
	 */
	static String messageKey = "Message";

	/*
	 * Positive Button parameter name.
	 * 
	 * @see Action
	 */
	static String positiveButtonKey = "Positive ButtonName";

	/*
	 * Negative Button parameter name.
	 * 
	 * @see Action
	 */
	static String negativeButtonKey = "Negative ButtonName";

	/*
	 * Used references of confirm object in execute function.
	 */
	public ConfirmAction self = this;

	/**
	 * Constructor of the ConfirmAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public ConfirmAction(Context ct)
	{
		super(ct, 0, Action.TYPE_CONFIRM);
	}

	@Override
	public String execute()
	{
		// The dialog is built on the UI thread. execute returns null before any click, and the
		// flow continues through the click events.
		DynamicActivity.instance.runOnUiThread(new ConfirmRunnable(this));
		// Return null as default
		return null;
	}

	@Override
	public void addOptions()
	{
		// Registers the two events fired by the confirm buttons.
		EventBinding eb = new EventBinding(eventContext,
				EventBinding.onPositiveClickEvent);
		eventBindings.add(eb);
		eb = new EventBinding(eventContext, EventBinding.onNegativeClickEvent);
		eventBindings.add(eb);
	}

	/**
	 * Called when first button of confirm is clicked.
	 */
	public void onPositive()
	{
		// Runs the actions bound to onPositiveClick.
		triggerEvent(EventBinding.onPositiveClickEvent);
	}

	/**
	 * Called when second button of confirm is clicked.
	 */
	public void onNegative()
	{
		// Runs the actions bound to onNegativeClick.
		triggerEvent(EventBinding.onNegativeClickEvent);
	}
}
