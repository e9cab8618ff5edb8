package com.ixvatro.common.ui.views.tripevent;

import android.content.Context;
import android.view.View;

import com.ixvatro.efa.basic.TripEvent;

/**
 * The trip detail screen's hook for a realtime line under an event.
 */
public class TripDetailCustomizer {

    /**
     * The view to show under the event, or null for none.
     */
    protected View customRealtimeView(TripEvent event, Context context) {
        return null;
    }
}
