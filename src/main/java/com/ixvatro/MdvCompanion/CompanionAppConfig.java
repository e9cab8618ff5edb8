package com.ixvatro.MdvCompanion;

import com.ixvatro.common.ui.views.tripevent.TripDetailCustomizer;
import com.ixvatro.common.util.AppConfig;
import com.ixvatro.efa.ui.views.trip.TripEventViewCustomizer;

/**
 * A city's config: its settings and the customizers that the trip screens take from it.
 */
public class CompanionAppConfig extends AppConfig {

    public CompanionTicketCustomizer ticketCustomizer;
    public TripDetailCustomizer tripDetailCustomizer;
    public TripEventViewCustomizer tripEventViewCustomizer;

    public static void init(CompanionAppConfig config) {
        instance = config;
    }
}
