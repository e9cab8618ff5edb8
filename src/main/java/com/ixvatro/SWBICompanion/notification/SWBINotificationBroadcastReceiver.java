package com.ixvatro.SWBICompanion.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands every received push intent to SWBINotificationIntentService while holding a wake lock.
 */
public class SWBINotificationBroadcastReceiver extends WakefulBroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that SWBINotificationIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
        		SWBINotificationIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(comp));
        // Tells the sender of an ordered broadcast that the message was handled.
        setResultCode(Activity.RESULT_OK);
    }
}
