/*
 * Frame view that inflates the given layout under a theme wrapper built from the given style, so
 * the layout's attributes resolve against that style, and then shows a ticket's units and fare in
 * one text view.
 */
package com.ixvatro.efa.ui.views.ticket;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvatro.SWBICompanion.R;
import com.ixvatro.efa.basic.Ticket;

import java.util.Locale;

/**
 * Shows a ticket in the given layout and style.
 */
public class TicketView extends FrameLayout {

    private final TextView ticketText;

    public TicketView(Context context, int style, int layout) {
        super(new ContextThemeWrapper(context, style));
        inflate(getContext(), layout, this);
        // The layout must contain a view with the id ticket_text, or setTicket throws
        // NullPointerException.
        ticketText = findViewById(R.id.ticket_text);
    }

    public void setTicket(Ticket ticket) {
        // The German locale gives a decimal comma rounded to two places: units "A" and a fare of
        // 3.5 show as "A  3,50 €".
        ticketText.setText(String.format(Locale.GERMANY, "%s  %.2f €", ticket.getUnits(), ticket.getFare()));
    }
}
