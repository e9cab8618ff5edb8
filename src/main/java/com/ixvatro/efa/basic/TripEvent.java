/*
 * Value type for one step of a trip: the action taken there, whether realtime data is monitored, a
 * Location with planned and real times, and the tickets for this step. The time getters read
 * through to the Location.
 */
package com.ixvatro.efa.basic;

import java.util.List;

/**
 * A step of a trip at one location. Times are in milliseconds, -1 when unknown.
 */
public class TripEvent {

    public enum Action {
        ENTER_VEHICLE, EXIT_VEHICLE, INTERMEDIATE_STOP
    }

    /**
     * Holds just the two times, both fixed when it is built.
     */
    public static class Location {

        private final long plannedTime;
        private final long realTime;

        public Location(long plannedTime, long realTime) {
            this.plannedTime = plannedTime;
            this.realTime = realTime;
        }

        public long getPlannedTime() {
            return plannedTime;
        }

        public long getRealTime() {
            return realTime;
        }
    }

    private final Action action;
    /**
     * Kept apart from the Location's real time, so it can be true or false whatever that time
     * holds.
     */
    private final boolean realtimeMonitored;
    private final Location location;
    private final List<Ticket> tickets;

    public TripEvent(Action action, boolean realtimeMonitored, Location location, List<Ticket> tickets) {
        this.action = action;
        this.realtimeMonitored = realtimeMonitored;
        this.location = location;
        this.tickets = tickets;
    }

    public Action getAction() {
        return action;
    }

    public boolean isRealtimeMonitored() {
        return realtimeMonitored;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Reads through to the location, so a null location makes this method and getTime throw
     * NullPointerException.
     */
    public long getPlannedTime() {
        return location.getPlannedTime();
    }

    /**
     * The time the event takes place: the real time where it is known.
     */
    public long getTime() {
        return location.getRealTime();
    }

    public List<Ticket> getTickets() {
        return tickets;
    }
}
