/*
 * Updates the realtime icon and text of a trip event row on refresh, only for realtime-monitored
 * enter-vehicle events. Equal planned and current times show the on-time icon and text; differing
 * times show the notify icon and leave the text view untouched. Other events leave both views as
 * they were.
 */
package com.ixvatro.SWBICompanion;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatro.common.i18n.I18n;
import com.ixvatro.efa.basic.TripEvent;
import com.ixvatro.efa.ui.views.trip.TripEventViewCustomizer;

public class SWBITripEventViewCustomizer extends TripEventViewCustomizer {

    @Override
    public void refreshView()
    {
        ImageView realtimeIcon = tripEventView.findViewById(R.id.realtime_icon);
        TextView realtimeText = tripEventView.findViewById(R.id.realtime_notify_text);
        // Compares the event's own planned time with getTime, not the location times used in trip
        // details.
        if (tripEvent.isRealtimeMonitored() && tripEvent.getAction() == TripEvent.Action.ENTER_VEHICLE &&
                tripEvent.getPlannedTime() == tripEvent.getTime())
        {
            realtimeIcon.setImageResource(R.drawable.swbi_on_time);
            realtimeIcon.setVisibility(View.VISIBLE);
            realtimeText.setText(I18n.get("RealtimeNotifyOnTime"));
            realtimeText.setVisibility(View.VISIBLE);
        }
        else if (tripEvent.isRealtimeMonitored() && tripEvent.getAction() == TripEvent.Action.ENTER_VEHICLE &&
                tripEvent.getPlannedTime() != tripEvent.getTime())
        {
            realtimeIcon.setImageResource(R.drawable.realtime_notify);
            realtimeIcon.setVisibility(View.VISIBLE);
        }
    }
}
