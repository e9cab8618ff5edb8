/*
 * A ticket's units text and fare. The fare is fixed when the ticket is built, but setUnits can
 * replace the units later. TicketView shows both values.
 */
package com.ixvatro.efa.basic;

public class Ticket {

    private String units;
    private final double fare;

    public Ticket(String units, double fare) {
        this.units = units;
        this.fare = fare;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public double getFare() {
        return fare;
    }
}
