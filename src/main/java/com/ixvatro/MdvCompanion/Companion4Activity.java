/*
 * Base main activity. onCreate sets up the preference and network singletons before the superclass
 * runs, then publishes itself in the static appFragmentController. From onResume to onPause it
 * keeps isInForeground true and has a receiver registered for the "COMPANION_NOTIFICATION"
 * broadcast, which shows each message in an alert dialog with an OK button. Both static fields are
 * shared by every instance.
 */
package com.ixvatro.MdvCompanion;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ixvatro.MdvCompanion.fragments.MdvFragment;
import com.ixvatro.common.i18n.I18n;
import com.ixvatro.common.util.GlobalDataManager;
import com.ixvatro.efa.profile.ProfileManager;
import com.ixvatro.template.TicketingBaseActivity;

/**
 * The app's main screen, which shows the sections. While it is in the foreground, push messages
 * come to it as the broadcast "COMPANION_NOTIFICATION" and are shown here.
 */
public class Companion4Activity extends TicketingBaseActivity implements MdvFragment.AppFragmentController {

    /**
     * Set to the most recently created instance; nothing here clears it.
     */
    public static MdvFragment.AppFragmentController appFragmentController;
    /**
     * True from onResume to onPause; one flag serves all instances, so it reflects whichever one
     * resumed or paused last.
     */
    public static boolean isInForeground = false;

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The text comes from the "Message" extra; a broadcast without it gives a dialog with
            // no message.
            new AlertDialog.Builder(Companion4Activity.this)
                    .setMessage(intent.getStringExtra("Message"))
                    .setPositiveButton(I18n.get("Ok"), null)
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super, which may already restore fragments that use them.
        ProfileManager.init(this);
        GlobalDataManager.init(this);
        super.onCreate(savedInstanceState);
        appFragmentController = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInForeground = true;
        IntentFilter filter = new IntentFilter("COMPANION_NOTIFICATION");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(notificationReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
        // onPause always follows onResume, so the receiver is registered at this point;
        // unregistering one that is not registered would throw IllegalArgumentException.
        unregisterReceiver(notificationReceiver);
    }
}
