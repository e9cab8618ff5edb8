package de.hansecom.htd.android.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ticket-shop library's screen, which can't be had here. Like a billing service
 * it is not rebuilt: it sells nothing and ends unpaid, so it never sends the "clip_ticket_action"
 * broadcast of a sale.
 */
public class HTDActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
