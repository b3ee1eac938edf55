/*
 * Fires the owning fetch's finish event on the UI thread after FetchAction.onData receives data.
 */
package com.quaberix.flexcoder2.action;

import com.quaberix.flexcoder2.items.EventBinding;

final class FetchCompleteRunnable implements Runnable
{
	final FetchAction	owner;

	FetchCompleteRunnable(FetchAction owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.triggerEvent(EventBinding.onFinishEvent);
	}
}
