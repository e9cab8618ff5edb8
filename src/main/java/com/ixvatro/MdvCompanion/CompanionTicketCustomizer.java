/*
 * Abstract hooks that a city's config supplies through its ticketCustomizer field, so the trip
 * screens can fill a ticket panel and pick one ticket for a whole trip, a trip event or a partial
 * trip.
 */
package com.ixvatro.MdvCompanion;

import android.content.Context;
import android.view.View;

import com.ixvatro.efa.basic.PartialTrip;
import com.ixvatro.efa.basic.Ticket;
import com.ixvatro.efa.basic.Trip;
import com.ixvatro.efa.basic.TripEvent;

/**
 * The trip screens' ticket hooks, filled in by a city.
 */
public abstract class CompanionTicketCustomizer {

    /**
     * Takes separate listeners for tapping the ticket and for buying, so the panel can offer both.
     */
    public abstract boolean fillTicketSummaryViewForTrip(Context context, Trip trip, View ticketPanel, View.OnClickListener ticketClickListener, View.OnClickListener ticketPurchaseClickListener);

    public abstract Ticket getMostImportantTicket(Trip trip);

    public abstract Ticket getMostImportantTicket(TripEvent tripEvent);

    public abstract Ticket getMostImportantTicket(PartialTrip partialTrip);
}
