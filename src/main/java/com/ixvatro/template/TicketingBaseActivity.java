package com.ixvatro.template;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that start the ticket library; remembers the one running now.
 */
public class TicketingBaseActivity extends AppCompatActivity {

    public static TicketingBaseActivity currentTicketingActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentTicketingActivity = this;
    }
}
