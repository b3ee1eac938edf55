/*
 * Receives the delivery report for a sent SMS and keeps a reference to the sending action; neither
 * RESULT_OK nor RESULT_CANCELED fires an event on it.
 */
package com.quaberix.flexcoder2.action;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SmsDeliveredReceiver extends BroadcastReceiver
{
	final SendSmsAction owner;
	SmsDeliveredReceiver(SendSmsAction owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
  {
      switch (getResultCode())
      {
          case Activity.RESULT_OK:break;
          case Activity.RESULT_CANCELED:break;
      }
  }
}
