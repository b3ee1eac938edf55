package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.LoadCallback;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.ItemManager;
import com.quaberix.flexcoder2.resources.ConfigLoader;
import com.quaberix.flexcoder2.resources.ServiceClient;

/*
 * Fetches data from the service with the query params built for this action.
 * 
 * IsForced parameter is passed to the query params builder to force reading
 * data from the service.
 */
public final class FetchAction extends Action implements LoadCallback
{
	/*
	 * IsForced parameter name.
	 * 
	 * @see Action
	 */
	private static String isForcedKey = "IsForced";

	/**
	 * Receives the service callbacks that this action forwards.
	 */
	LoadCallback loadListener;

	public FetchAction(Context ct, int actionNo)
	{
		super(ct, actionNo, Action.TYPE_FETCH);
	}

	@Override
	public String execute()
	{
		try
		{
			// Runs before any parameter is read or any request is built.
			ItemManager.prepare();
			boolean isForced = false;
			try
			{

				ActionValue isForcedParam = getParameter(isForcedKey);
				if (isForcedParam != null)
				{
					// Only "true", in any case, forces the fetch. Any other value, or a failure
					// reading it, means not forced.
					isForced = Boolean.parseBoolean(isForcedParam.getValue());
				}
			}
			catch (Exception ex)
			{

			}
			fetch(isForced);
		}
		catch (Exception ex)
		{
		}

		return null;
	}

	/**
	 * Builds the query params and sends them to the service. When no query
	 * params are built, fires the expire time event if it has actions, else
	 * the finish event.
	 * 
	 * @param isForced
	 *            if value is true it forces reaching the server instead of
	 *            using saved data.
	 */
	public String fetch(boolean isForced)
	{
		try
		{
			String requestMsg = ConfigLoader.instance.buildQueryParams(
					serviceAlias, isForced);
			// A null message means no request is needed. An empty one does nothing at all.
			if (requestMsg != null)
			{
				if (requestMsg.compareTo("") != 0)
				{
					triggerEvent(EventBinding.onStartEvent);
					// The message that is sent is built again with the same arguments.
					String qMsg = ConfigLoader.instance.buildQueryParams(
							serviceAlias, isForced);
					ServiceClient.loadTable(qMsg, this);
				}
			}
			else
			{
				// When no request is needed, the expire event fires only if it has bound actions.
				// Otherwise the finish event fires.
				EventBinding expireBinding = getEventBinding(EventBinding.onExpireTimeActiveEvent);
				boolean hasExpireActions = expireBinding != null
						&& expireBinding.getActionCount() > 0;

				if (hasExpireActions)
				{
					triggerEvent(EventBinding.onExpireTimeActiveEvent);
				}
				else
				{
					triggerEvent(EventBinding.onFinishEvent);
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public void setListener(LoadCallback loadListener)
	{
		this.loadListener = loadListener;
	}

	@Override
	public void onError(Exception err, boolean isCached)
	{
		// The error event fires before the listener is told.
		triggerEvent(EventBinding.onErrorEvent);
		if (loadListener != null)
		{
			loadListener.onError(err, isCached);
		}
	}

	@Override
	public void onData(byte[] data)
	{
		if (loadListener != null)
		{
			loadListener.onData(data);
		}
		// The listener gets the data first. The finish event is then posted to the UI thread.
		DynamicActivity.instance.runOnUiThread(new FetchCompleteRunnable(this));
	}

	@Override
	public void addOptions()
	{
		// Registers the four events that fetch and the callbacks can fire.
		EventBinding eb = new EventBinding(eventContext, EventBinding.onStartEvent);
		eventBindings.add(eb);
		eb = new EventBinding(eventContext, EventBinding.onFinishEvent);
		eventBindings.add(eb);
		eb = new EventBinding(eventContext, EventBinding.onErrorEvent);
		eventBindings.add(eb);
		eb = new EventBinding(eventContext, EventBinding.onExpireTimeActiveEvent);
		eventBindings.add(eb);
	}
}
