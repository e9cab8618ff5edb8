package com.ixvatro.efa.ui.views.trip;

import android.view.View;

import com.ixvatro.efa.basic.TripEvent;

/**
 * The trip event view's hook: the trip screen hands in the view and its event, then refreshes it.
 */
public abstract class TripEventViewCustomizer {

    protected View tripEventView;
    protected TripEvent tripEvent;

    public void setTripEventView(View tripEventView, TripEvent tripEvent) {
        this.tripEventView = tripEventView;
        this.tripEvent = tripEvent;
    }

    public abstract void refreshView();
}
