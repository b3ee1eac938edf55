/*
 * Turns the send report for an SMS into events on the SendSmsAction that registered the receiver.
 */
package com.quaberix.flexcoder2.action;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.quaberix.flexcoder2.items.EventBinding;

final class SmsSentReceiver extends BroadcastReceiver
{
	final SendSmsAction owner;
	SmsSentReceiver(SendSmsAction owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
  {
      // One report per send: the receiver goes, so a later send does not fire this action again.
      context.unregisterReceiver(this);
      // getResultCode gives the broadcast's result: RESULT_OK fires On Success, and each of the
      // four listed SmsManager error codes fires On Error. Any other code fires no event.
      switch (getResultCode())
      {
          case Activity.RESULT_OK:
        	 owner.fireEvent(EventBinding.onSuccessEvent);
          break;
          case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
        	owner.fireEvent(EventBinding.onErrorEvent);
          break;
          case SmsManager.RESULT_ERROR_NO_SERVICE:
        	owner.fireEvent(EventBinding.onErrorEvent);
          break;
          case SmsManager.RESULT_ERROR_NULL_PDU:
        	owner.fireEvent(EventBinding.onErrorEvent);
          break;
          case SmsManager.RESULT_ERROR_RADIO_OFF:
        	owner.fireEvent(EventBinding.onErrorEvent);
          break;
      }
  }
}
