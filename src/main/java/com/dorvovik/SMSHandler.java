package com.dorvovik;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.dorvovik.content.SMS;
import com.dorvovik.ui.UserInterface;

/**
 * Sends SMS messages and invokes the message targets on the result
 */
public class SMSHandler {
	private ReactorSection reactorSection;
	private SMS handlingSMS;
	private UserInterface sourceInterface;
	
	public SMSHandler(ReactorSection reactorSection, SMS sms, UserInterface sourceInterface) {
		this.reactorSection = reactorSection;
		this.handlingSMS = sms;
		this.sourceInterface = sourceInterface;
	    // The message is sent from the constructor, so creating a handler sends the SMS.
	    sendSMS(sms.smsNumber, sms.smsText);
	}
	
	/**
	 * Send an SMS
	 * @param dest destination phone
	 * @param msg the message to send
	 */
	public void sendSMS(String dest, String msg) {
		// On an emulator nothing is sent and no target is invoked.
		if (ReactorController.isEmulator()) return;

		// Both broadcasts use request code 0 and fixed actions, so every handler's receivers
		// answer the same broadcasts.
		PendingIntent sentPI = PendingIntent.getBroadcast(reactorSection.getReactorController().getRootActivity(), 
								0, new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE);

								PendingIntent deliveredPI = PendingIntent.getBroadcast(reactorSection.getReactorController().getRootActivity(), 
								0, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE);
								

    	// A receiver is registered on every send and is never unregistered here.
    	reactorSection.getReactorController().getRootActivity().registerReceiver(
    		new BroadcastReceiver() {
			    public void onReceive(Context context, Intent intent) {
			        switch (getResultCode()){
							case Activity.RESULT_OK:
									// An empty target string means no action; the targets must not
									// be null.
									if (handlingSMS.successTarget.length() > 0) reactorSection.invokeTarget(handlingSMS.successTarget, sourceInterface);
									break;
			            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
									if (handlingSMS.failTarget.length() > 0) reactorSection.invokeTarget(handlingSMS.failTarget, sourceInterface);
									break;
			            case SmsManager.RESULT_ERROR_NO_SERVICE:
									if (handlingSMS.failTarget.length() > 0) reactorSection.invokeTarget(handlingSMS.failTarget, sourceInterface);
									break;
			            case SmsManager.RESULT_ERROR_NULL_PDU:
									if (handlingSMS.failTarget.length() > 0) reactorSection.invokeTarget(handlingSMS.failTarget, sourceInterface);
									break;
			            case SmsManager.RESULT_ERROR_RADIO_OFF:
									if (handlingSMS.failTarget.length() > 0) reactorSection.invokeTarget(handlingSMS.failTarget, sourceInterface);
									break;
			        }
			    }
			}, new IntentFilter("SMS_SENT"));		
			
    	reactorSection.getReactorController().getRootActivity().registerReceiver(
    		new BroadcastReceiver() {
			    public void onReceive(Context context, Intent intent) {
			        switch (getResultCode()){
			            case Activity.RESULT_OK:
									// The success target is already invoked when the message is sent
	                break;
	            // A cancelled delivery report triggers the fail target, even though sending may
	            // already have run the success target.
	            case Activity.RESULT_CANCELED:
									if (handlingSMS.failTarget.length() > 0) reactorSection.invokeTarget(handlingSMS.failTarget, sourceInterface);
									break;
			        }
			    }
			}, new IntentFilter("SMS_DELIVERED"));		

		android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
      try {
          smsManager.sendTextMessage(dest, null, msg, sentPI, deliveredPI);
      } catch (IllegalArgumentException iaex) {
          iaex.printStackTrace();                    
          // Unlike the receivers, this path invokes the fail target without checking for an empty
          // string.
          reactorSection.invokeTarget(handlingSMS.failTarget, sourceInterface);
      }
	}

   
}
