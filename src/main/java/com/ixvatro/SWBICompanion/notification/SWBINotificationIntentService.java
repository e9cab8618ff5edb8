/*
 * Handles push messages handed over by SWBINotificationBroadcastReceiver on a worker thread and
 * turns regular messages into notices for the user. onHandleIntent asks GoogleCloudMessaging for
 * the message type: send-error and deleted types are ignored, and only a plain message with
 * non-empty extras reaches sendNotification. sendNotification takes the message text and an info
 * id from the extras. It broadcasts them to the running app while
 * Companion4Activity.isInForeground is true, and otherwise posts a system notification that opens
 * SWBIActivity. On a normal return, the wake lock taken by the receiver is released at the end.
 */
package com.ixvatro.SWBICompanion.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixvatro.MdvCompanion.Companion4Activity;
import com.ixvatro.SWBICompanion.R;
import com.ixvatro.SWBICompanion.SWBIActivity;

import java.util.Random;

public class SWBINotificationIntentService extends IntentService {

	public static final String TAG = "KA";
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public SWBINotificationIntentService() {
		super("SWBINotificationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type and ignore any message
			 * types that are not handled here.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				sendNotification(extras);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		SWBINotificationBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(Bundle extras) {
        // The info id is the part of "reference" before the first colon: "42:news" gives "42", and
        // a value without a colon is used whole.
        String infoId = null;
        if (extras.getString("reference") != null)
        {
            infoId = extras.getString("reference").split(":")[0];
        }
		Random generator = new Random();
		String message = extras.getString("message");
		// Reuses as notification id the int that WakefulBroadcastReceiver stores under this key
		// when starting the service; Bundle.getInt gives 0 if the key is absent.
		int notificationId = extras.getInt("android.support.content.wakelockid");
        // In this branch no system notification is posted; receivers for the
        // COMPANION_NOTIFICATION action get the message instead.
        if (Companion4Activity.isInForeground) {
            Intent notificationIntent = new Intent();
            notificationIntent.setAction("COMPANION_NOTIFICATION");
            notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // INFO_ID is added only when a reference was present, so receivers must cope with its
            // absence.
            if (infoId != null)
                notificationIntent.putExtra("INFO_ID", infoId);
            notificationIntent.putExtra("Message", message);
            sendBroadcast(notificationIntent);
        }else
        {
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(getApplicationContext(), SWBIActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing SWBIActivity to the front and delivers
            // the intent to it instead of stacking a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("INFO_ID", infoId);
            // A random request code makes a match with an earlier pending intent unlikely, so
            // FLAG_UPDATE_CURRENT rarely overwrites the INFO_ID of a notification still shown.
            PendingIntent contentIntent = PendingIntent.getActivity(this, generator.nextInt(),
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this).setSmallIcon(R.drawable.icon)
                    .setContentTitle("CityTransit")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message);
            mBuilder.setContentIntent(contentIntent);
            // Auto-cancel removes the notification once the user taps it.
            mBuilder.setAutoCancel(true);
            Notification notification = mBuilder.build();
            mNotificationManager.notify(notificationId, notification);
        }
	}
}
