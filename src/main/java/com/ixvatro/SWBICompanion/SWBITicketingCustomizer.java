/*
 * Builds the ticket area of a trip summary and routes taps on it to a purchase callback.
 * fillTicketSummaryViewForTrip clears the given panel and adds a horizontal row. When the trip has
 * tickets, it shows the first ticket unless its fare is zero or less, an optional cart button, and
 * a hint row when more tickets exist. It stores the trip, context and purchase listener in fields,
 * so it must run before any of those views is tapped, because onClick reads them. onClick shows a
 * dialog when the first ticket's units match hard-coded values or ticketBlackList, and otherwise
 * calls the stored listener.
 */
package com.ixvatro.SWBICompanion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvatro.MdvCompanion.CompanionTicketCustomizer;
import com.ixvatro.common.i18n.I18n;
import com.ixvatro.common.util.AppConfig;
import com.ixvatro.efa.basic.PartialTrip;
import com.ixvatro.efa.basic.Ticket;
import com.ixvatro.efa.basic.Trip;
import com.ixvatro.efa.basic.TripEvent;
import com.ixvatro.efa.ui.views.ticket.TicketView;

import java.util.ArrayList;
import java.util.Arrays;

public class SWBITicketingCustomizer extends CompanionTicketCustomizer implements View.OnClickListener {

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Context for the dialog built in onClick; each fillTicketSummaryViewForTrip call replaces it,
     * as does setContext.
     */
    private Context context;

    /**
     * Trip whose tickets onClick inspects; it stays null until fillTicketSummaryViewForTrip sees a
     * trip with at least one ticket, so earlier taps do nothing.
     */
    private Trip trip = null;

    /**
     * Callback from the latest fill call; onClick hands the tapped view to it when the first
     * ticket's units are not excluded.
     */
    private View.OnClickListener ticketPurchaseClickListener = null;

    @Override
    public boolean fillTicketSummaryViewForTrip(Context context, Trip trip, View ticketPanel, View.OnClickListener ticketClickListener, View.OnClickListener ticketPurchaseClickListener) {
        this.ticketPurchaseClickListener = ticketPurchaseClickListener;
        this.context = context;

        // Result is true exactly when the trip has at least one ticket, even if that ticket is
        // free and no ticket view is drawn.
        boolean hasTicket = false;

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);

        // Only a ViewGroup panel is cleared and receives the new row; for any other view the row
        // is built but never attached.
        if (ticketPanel instanceof ViewGroup) {
            ((ViewGroup) ticketPanel).removeAllViews();
            ((ViewGroup) ticketPanel).addView(panel);
        }

        if (trip.getTickets().size() > 0) {
            hasTicket = true;
            this.trip = trip;
            // Vertical column holding the ticket view and the hint row; cart buttons go on the
            // outer horizontal panel beside it.
            LinearLayout moreTickets = new LinearLayout(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight=0.1f;

            moreTickets.setLayoutParams(params);
            moreTickets.setOrientation(LinearLayout.VERTICAL);
            // Attached before the loop, so that the hint row below shows also when the first
            // ticket is free and skipped.
            panel.addView(moreTickets);

            int count;

            // With a non-empty list this yields 1 either way: for 3 tickets count is 1 and the
            // hint below can appear because 1 < 3; for a single ticket count is 1 and no hint is
            // added.
            if (trip.getTickets().size() > 1)
                count = 1;
            else
                count = trip.getTickets().size();

            for (int i = 0; i < count; i++) {
                Ticket ticket = trip.getTickets().get(i);
                // Skip free tickets
                if (ticket.getFare() <= 0)
                    continue;
                TicketView tv = new TicketView(context, R.style.EfaView, R.layout.ticket_view_tripsummary);
                tv.setTicket(ticket);
                LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                plp.gravity = Gravity.CENTER_VERTICAL;
                tv.setLayoutParams(plp);
                tv.setPadding(10, 10, 10, 10);
                moreTickets.addView(tv);

                // Ticket view, cart button and hint text share this listener, so each tap runs the
                // same units check in onClick.
                tv.setOnClickListener(this);
                if (AppConfig.getInstance().TicketView_ShowShoppingCartIcon) {
                    ImageButton oneClickPurchase = new ImageButton(context);
                    LinearLayout.LayoutParams oneClickPurchaseParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    oneClickPurchaseParams.gravity = Gravity.CENTER;
                    oneClickPurchase.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    oneClickPurchase.setLayoutParams(oneClickPurchaseParams);
                    oneClickPurchase.setImageResource(R.drawable.tripview_shopping_cart);
                    oneClickPurchase.setOnClickListener(this);
                    // Added to the horizontal panel rather than the column, so the button sits to
                    // the right of the ticket column.
                    panel.addView(oneClickPurchase);
                }

            }

            // Needs the config flag and more tickets than count, which here means two or more
            // tickets.
            if (AppConfig.getInstance().TripView_ShowTicketListHint && count < trip.getTickets().size()) {
                LinearLayout hintRow = new LinearLayout(context);
                hintRow.setOrientation(LinearLayout.HORIZONTAL);

                hintRow.setLayoutParams(new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT));

                TextView tv = new TextView(context);
                tv.setPadding(10, 0, 0, 20);
                tv.setText(I18n.get("ClickForMoreTicketInfo"));
                tv.setOnClickListener(this);
                hintRow.addView(tv);

                // Show shopping cart icon in additional ticket hint area
                if (!AppConfig.getInstance().TicketView_ShowShoppingCartIcon && AppConfig.getInstance().Ticketing_Backends != null && AppConfig.getInstance().Ticketing_Backends.length > 0) {
                    // The icon gets no listener of its own; only taps on the hint text reach
                    // onClick.
                    ImageView shoppingCartIcon = new ImageView(context);

                    shoppingCartIcon.setImageResource(R.drawable.shopping_cart);
                    shoppingCartIcon.setPadding(10, 2, 10, 2);

                    hintRow.addView(shoppingCartIcon);
                }
                moreTickets.addView(hintRow);
            }
        }
        return hasTicket;
    }

    @Override
    public void onClick(View v) {
        if (trip != null)
        {
            if (trip.getTickets().size() > 0) {
                // Only the first ticket decides, whichever view was tapped and even if that ticket
                // was skipped as free.
                Ticket firstTicket = trip.getTickets().get(0);

                // Show alert for ticket units that cannot be purchased
                if (firstTicket.getUnits().equals("K")
                        || firstTicket.getUnits().equals("6rA") || firstTicket.getUnits().equals("6rK") || firstTicket.getUnits().equals("4") || firstTicket.getUnits().equals("5") || firstTicket.getUnits().equals("6") || firstTicket.getUnits().equals("7")
                        || ticketBlackList.contains(firstTicket.getUnits())) {
                    // Uses the context from the last fill or setContext call; the dialog's only
                    // button dismisses it, and the purchase listener is not called.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(I18n.get("Ticketing.NoTicketsAvailable"));
                    builder.setPositiveButton(I18n
                            .get("Ok"), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    // The view passed on is the one tapped: ticket view, cart button or hint text.
                    ticketPurchaseClickListener.onClick(v);
                }
            }
        }
    }


    /**
     * Further unit values that block purchase; contains does an exact, case-sensitive match, so
     * "k" would not match "K".
     */
    ArrayList<String> ticketBlackList = new ArrayList<String>(
            Arrays.asList(
                    "0","0H","0M","0W","10M","10W","11W","12W","1GT","1H","1LI","1M","1MH","1S","1W","2H","2M","2S","2T","2W","3H","3M","3S","3T","3W","4H","4M","4S","4T","4W","5H","5M","5S","5T","5W","6H","6T","6W","7M",
                    "7T","7W","8W","9M","9W","A","ALF","ALZ","AST","ASZ","B","BIU","C","C1","C2","C3","C4","GBI","GT","HBI","HF","K","K2S","K3S","KBI","KGT","KH","KLI","KMH","LBI","LIP","MIL","MLH","PB",
                    "S","SW","TGN","UT","WWT"));

    @Override
    public Ticket getMostImportantTicket(Trip trip) {
        // Needs a non-empty ticket list, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        Ticket ticket = trip.getTickets().get(0);
        // The literal comes first so null units give false instead of throwing; a ticket with
        // units "BI" comes back with units "1".
        if ("BI".equals(ticket.getUnits()))
            ticket.setUnits("1");
        return ticket;
    }

    @Override
    public Ticket getMostImportantTicket(TripEvent tripEvent) {
        Ticket ticket = tripEvent.getTickets().get(0);
        if ("BI".equals(ticket.getUnits()))
            ticket.setUnits("1");
        return ticket;
    }

    @Override
    public Ticket getMostImportantTicket(PartialTrip partialTrip) {
        Ticket ticket = partialTrip.getTickets().get(0);
        // Partial trips map "W1" and "W16" to "1" instead of "BI"; any other value, such as "W2",
        // is returned unchanged.
        if ("W1".equals(ticket.getUnits()) || "W16".equals(ticket.getUnits()))
            ticket.setUnits("1");
        return ticket;
    }
}
