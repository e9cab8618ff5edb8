package com.ixvatro.SWBICompanion;

import com.ixvatro.MdvCompanion.CompanionAppConfig;

/**
 * The city's config: its settings and its customizers for the trip screens.
 */
public class SWBIAppConfig extends CompanionAppConfig {

    /**
     * Address of the sponsor-ticket web API and its checkout page.
     */
    public static String SponsorTickets_BaseUrl = "https://www.welect.de";

    public SWBIAppConfig() {
        TicketView_ShowShoppingCartIcon = true;
        TripView_ShowTicketListHint = true;
        Ticketing_Backends = new String[] {"HTD"};
        ticketCustomizer = new SWBITicketingCustomizer();
        tripDetailCustomizer = new SWBITripDetailCustomizer();
        tripEventViewCustomizer = new SWBITripEventViewCustomizer();
    }
}
