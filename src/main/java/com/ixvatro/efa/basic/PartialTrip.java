/*
 * One part of a trip with its tickets; the list passed in is kept and returned as the same object.
 */
package com.ixvatro.efa.basic;

import java.util.List;

public class PartialTrip {

    private final List<Ticket> tickets;

    public PartialTrip(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }
}
