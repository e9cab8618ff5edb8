/*
 * City main activity that puts the sponsor-tickets fragment into the content area, but only on a
 * fresh start; after a restore the fragment manager brings the earlier fragment back itself, so
 * replacing it again would create a second one.
 */
package com.ixvatro.SWBICompanion;

import android.os.Bundle;

import com.ixvatro.MdvCompanion.Companion4Activity;
import com.ixvatro.SWBICompanion.sponsorTickets.SWBISponsorTickets;

/**
 * The city's main screen; it shows the sponsor-tickets section.
 */
public class SWBIActivity extends Companion4Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SWBISponsorTickets(this)).commit();
    }
}
