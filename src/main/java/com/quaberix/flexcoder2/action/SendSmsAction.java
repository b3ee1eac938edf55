package com.quaberix.flexcoder2.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;

public final class SendSmsAction extends Action
{		
	/*
	<property name="Number" type="string" 
		desc="the phone number to send the SMS message to"/>
	<property name="Message" type="string" 
		desc="the SMS message to send"/>
	 */
	private static String numberKey = "Number";
	private static String messageKey = "Message";
	
	public SendSmsAction(Context context)
	{
		super(context,0,Action.TYPE_SEND_SMS);
	}
	
    /**
     * Always returns null. The send outcome arrives later through SmsSentReceiver.
     */
    @Override
    public final String execute()
	{
    	try
    	{
    		ActionValue number = getActionValue(numberKey);
    		ActionValue message = getActionValue(messageKey);
    		// Message is required. If it is missing, this throws, nothing is sent, and On Error
    		// fires.
    		String messageString = message.getValue();
    		String numberString = "";
    		// A missing Number leaves the destination as an empty string.
    		if(number != null)
			{
    			numberString = number.getValue();
			}
    		
		    //---sends an SMS message to another device---
    		PendingIntent sentPI = PendingIntent.getBroadcast(DynamicActivity.instance, 0,
		        new Intent("SMS_SENT"), 0);
		 
		    PendingIntent deliveredPI = PendingIntent.getBroadcast(DynamicActivity.instance, 0,
		        new Intent("SMS_DELIVERED"), 0);
		 
		    //---when the SMS has been sent---
		    DynamicActivity.instance.registerReceiver(new SmsSentReceiver(this), new IntentFilter("SMS_SENT"));
		    //---when the SMS has been delivered---
		    DynamicActivity.instance.registerReceiver(new SmsDeliveredReceiver(this), new IntentFilter("SMS_DELIVERED"));        
		 
		    SmsManager sms = SmsManager.getDefault();
		    // A null service centre address uses the default one.
		    sms.sendTextMessage(numberString, null, messageString, sentPI, deliveredPI);  
    		
    	}
    	catch(Exception ex)
    	{
    		fireEvent(EventBinding.onErrorEvent);
    	}
    	
    	return null;
	}
    
    /**
     * SmsSentReceiver fires these success and error events; execute fires On Error when it fails.
     */
    @Override
    public final void addEventBindings()
	{
    	//ON SUCCESS
	    EventBinding onSuccess = new EventBinding(this.context,EventBinding.onSuccessEvent);
	    eventBindings.add(onSuccess);
	    //ON ERROR
	    EventBinding onError = new EventBinding(this.context,EventBinding.onErrorEvent);
	    eventBindings.add(onError);  
	}

}
