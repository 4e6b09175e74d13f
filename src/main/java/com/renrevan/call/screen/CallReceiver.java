/*
 * A broadcast receiver that starts FlashBlinkService with SMS_ACTION when an SMS-received
 * broadcast arrives. For every broadcast it then reads the phone's current call state, and while
 * the phone is ringing it starts the same service again without an action.
 */
package com.renrevan.call.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallReceiver extends BroadcastReceiver {

	public CallReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{	
		if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
		{	
			Intent serviceIntent=new Intent(context,FlashBlinkService.class);
			serviceIntent.setAction(FlashBlinkService.SMS_ACTION);
			context.startService(serviceIntent);
		}
		 // This check also runs for SMS broadcasts, so an SMS arriving during ringing starts the
		 // service twice.
		 TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		 // get phone status
		 switch(tm.getCallState()){
		 // The idle and off-hook states are matched but trigger nothing.
		 case TelephonyManager.CALL_STATE_IDLE:{
		
			 break;
		 }
		 case TelephonyManager.CALL_STATE_OFFHOOK:{
		
		    break;
		 }
		 case TelephonyManager.CALL_STATE_RINGING:{
		
			 Intent serviceIntent=new Intent(context,FlashBlinkService.class);
			context.startService(serviceIntent);
			Log.d("newapp","start service");
		    break;
		 }
		 default:
		    break;
		 }
	}
}
