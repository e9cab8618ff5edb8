/*
 * A trip with its tickets; the list is stored and returned as the same object.
 */
package com.ixvatro.efa.basic;

import java.util.List;

public class Trip {

    private final List<Ticket> tickets;

    public Trip(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }
}
