/*
 * Builds the custom realtime line for an enter or exit vehicle event in trip details: an icon
 * followed by a text. It returns null unless the event has a time other than -1 and is realtime
 * monitored. A difference between the location's planned and real time picks the delay icon and a
 * text naming the planned time; equal times pick the on-time icon and text.
 */
package com.ixvatro.SWBICompanion;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvatro.common.i18n.I18n;
import com.ixvatro.common.ui.views.tripevent.TripDetailCustomizer;
import com.ixvatro.common.util.DateTimeHelper;
import com.ixvatro.common.util.ui.UIHelper;
import com.ixvatro.efa.basic.TripEvent;

public class SWBITripDetailCustomizer extends TripDetailCustomizer {
    @Override
    protected View customRealtimeView(TripEvent event, Context context) {

        LinearLayout linearLayout = null;
        // A getTime of -1 marks an event without a time; events with other actions also get no
        // view.
        if (event.getTime() != -1 && (event.getAction() == TripEvent.Action.ENTER_VEHICLE || event.getAction() == TripEvent.Action.EXIT_VEHICLE) ) {
            if (event.isRealtimeMonitored())
            {
                linearLayout = new LinearLayout(context);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                ImageView ivwRealtimeView = new ImageView(context);
                // Any difference counts, early or late; the same comparison picks the text below,
                // so icon and text match.
                if (event.getLocation().getPlannedTime() != event.getLocation().getRealTime()){
                    ivwRealtimeView.setImageResource(R.drawable.realtime_notify);
                }else{
                    ivwRealtimeView.setImageResource(R.drawable.swbi_on_time);
                }
                // 2 dp is converted to pixels and used as right padding only, spacing the icon
                // from the text.
                ivwRealtimeView.setPadding(0, 0, UIHelper.convertDpToPixelAsInt(2, context), 0);
                linearLayout.addView(ivwRealtimeView);
                TextView realtimeText = new TextView(context);

                realtimeText.setEllipsize(TextUtils.TruncateAt.END);
                // getDimension already returns pixels, so the size is set in px units to avoid
                // scaling it a second time.
                realtimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_secondary));
                if (event.getLocation().getPlannedTime() != event.getLocation().getRealTime()){
                    String plannedTime = DateTimeHelper.getTimeString(event.getLocation().getPlannedTime(), true, context.getString(R.string.timeformat));
                    String s = I18n.get("PlannedTime");
                    // Example: a planned time formatted as 14:05 gives the PlannedTime
                    // translation, a space, then 14:05.
                    s += " " + plannedTime;
                    realtimeText.setText(s);
                }else{
                    realtimeText.setText(I18n.get("RealtimeNotifyOnTime"));
                }
                linearLayout.addView(realtimeText);
            }
        }
        return linearLayout;
    }
}
