package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventBinding;

/*
 * Shows action on the screen while directing the flow with event bindings.
 * 
 * Title parameter is the title of alert frame.
 * 
 * Message parameter is the message of alert frame.
 * 
 * ButtonName parameter is the button text of alert frame.
 * Events:
 * onPositiveClick event is called when positive button of alert is clicked.
 */
public final class AlertAction extends Action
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
	 * Button parameter name.
	 * 
	 * @see Action
	 */
	static String buttonNameKey = "ButtonName";

	/*
	 * Used references of alert object in execute function.
	 */
	public AlertAction self = this;

	/**
	 * Constructor of the AlertAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 */
	public AlertAction(Context ct)
	{
		super(ct, 0, Action.TYPE_ALERT);
	}

	@Override
	public String execute()
	{

		// The dialog is built on the UI thread. execute returns null before any click, and the
		// flow continues through onPositiveClick.
		DynamicActivity.instance.runOnUiThread(new AlertRunnable(this));

		// Return null as default
		return null;
	}

	@Override
	public void addOptions()
	{
		// onPositiveClick is the only event this action fires.
		EventBinding eb = new EventBinding(eventContext,
				EventBinding.onPositiveClickEvent);
		eventBindings.add(eb);
	}

	/**
	 * Called when positive button of alert is clicked.
	 */
	public void onOk()
	{
		// Runs the actions bound to onPositiveClick.
		triggerEvent(EventBinding.onPositiveClickEvent);
	}
}
