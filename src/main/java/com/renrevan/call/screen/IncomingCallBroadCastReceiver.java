/*
 * Reacts to phone-state broadcasts. When the call-screen preference is on and the state is
 * ringing, it starts CallScreenHolderActivity with the broadcast's extras plus the incoming
 * number.
 */
package com.renrevan.call.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class IncomingCallBroadCastReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {

        // Defaults to false, so nothing happens until the preference has been turned on.
        boolean isCallScreenEnabled = Tools.getBooleanPreferences(context,
                Constants.EXTRA_CALL_SCREEN_ENABLED, false);
        if (!isCallScreenEnabled) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String state = extras.getString(TelephonyManager.EXTRA_STATE);
        if (state == null || !state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
            return;
        }

        // This code will execute when the phone has an incoming call

        String incomingNumber = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Intent i = new Intent(context, CallScreenHolderActivity.class);
        i.putExtras(intent);
        i.putExtra(Constants.EXTRA_PHONE_NUMBER, incomingNumber);
        // NEW_TASK is required to start an activity from a receiver's context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // Blocks the receiving thread for one second before the launch.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        context.startActivity(i);



	}

}
