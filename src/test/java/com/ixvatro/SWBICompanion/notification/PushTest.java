/*
 * Robolectric tests that deliver a push as an ordered broadcast with the push library's receive
 * action, check that the receiver started SWBINotificationIntentService, and run that service's
 * onHandleIntent directly. The static Companion4Activity.isInForeground flag decides the outcome:
 * with no resumed activity the message becomes a notification that opens SWBIActivity, and with
 * one resumed it appears as that activity's alert dialog instead. The flag is shared across tests,
 * so those that expect a notification set it false first.
 */
package com.ixvatro.SWBICompanion.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixvatro.MdvCompanion.Companion4Activity;
import com.ixvatro.SWBICompanion.SWBIActivity;
import com.ixvatro.SWBICompanion.SWBIActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** Push messages, through the receiver and the service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push as the push library does and runs the service with what it started. */
    private void push(Intent push) {
        // The category is the app's package name, which the receiver's filter expects; no
        // permission is required of the receiver.
        app.sendOrderedBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SWBINotificationIntentService.class.getName(), started.getComponent().getClassName());
        // Runs the handler on the test thread instead of the service's worker, so its effects are
        // visible right after.
        service().onHandleIntent(started);
        // After handling, the wake lock taken for the delivery must have been released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private SWBINotificationIntentService service() {
        return Robolectric.buildIntentService(SWBINotificationIntentService.class).create().get();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void backgroundMessageIsNotification() {
        Companion4Activity.isInForeground = false;
        // The reference "abc:2" reaches the opening intent as INFO_ID "abc", the part before the
        // colon.
        push(new Intent().putExtra("message", "Bus 5 fällt aus").putExtra("reference", "abc:2"));
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Bus 5 fällt aus", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SWBIActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("abc", opens.getStringExtra("INFO_ID"));
    }

    @Test
    public void foregroundMessageIsShownInActivity() {
        // Sets the local clock to the same hour on every run, so the screen starts the same way
        // each time.
        SWBIActivityTest.clockAt(5, 0);
        // setup resumes the activity, which sets isInForeground and registers the receiver for the
        // message.
        Robolectric.buildActivity(SWBIActivity.class).setup();
        push(new Intent().putExtra("message", "Bus 5 fällt aus"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bus 5 fällt aus", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void otherTypeOrNoExtrasPostsNothing() {
        Companion4Activity.isInForeground = false;
        // A message_type of "deleted" must post nothing, even with a message present.
        push(new Intent().putExtra("message", "x").putExtra("message_type", "deleted"));
        // Through the receiver an intent always holds the wake lock's id, so this one comes straight.
        service().onHandleIntent(new Intent().putExtras(new Bundle()));
        // Neither intent may leave a notification.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
