/*
 * Checks the three trip-screen customizers that CompanionAppConfig holds: the ticket summary
 * panel, the realtime line in trip details and the realtime icon of a trip event view. Before each
 * test, creating StartupScreen sets up AppConfig, and the test reads that singleton back, so each
 * customizer is whatever the startup installed. Summary tests fill one shared FrameLayout, inspect
 * by child position the panel left at its index 0, and count purchase-listener calls. Realtime
 * tests build events from a planned and a real time.
 */
package com.ixvatro.common.ui.views.tripevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatro.MdvCompanion.CompanionAppConfig;
import com.ixvatro.SWBICompanion.R;
import com.ixvatro.SWBICompanion.StartupScreen;
import com.ixvatro.common.i18n.I18n;
import com.ixvatro.common.util.AppConfig;
import com.ixvatro.efa.basic.PartialTrip;
import com.ixvatro.efa.basic.Ticket;
import com.ixvatro.efa.basic.Trip;
import com.ixvatro.efa.basic.TripEvent;
import com.ixvatro.efa.ui.views.ticket.TicketView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The trip screens' hooks, taken from the config that the start installs. */
@RunWith(RobolectricTestRunner.class)
public class CustomizersTest {

    /**
     * A fixed instant in epoch milliseconds used as the planned time; lateness is made by adding
     * milliseconds, so TIME + 120000 is two minutes late.
     */
    private static final long TIME = 1700000000000L;
    private CompanionAppConfig config;
    private Activity context;
    private FrameLayout ticketPanel;
    /**
     * Incremented only by the listener that fill passes; it starts at 0 in every test because
     * JUnit 4 makes a new test instance for each method.
     */
    private int purchaseClicks;

    @Before
    public void start() {
        // Only create() is run on the startup screen; the cast below assumes this leaves a
        // CompanionAppConfig in AppConfig.
        Robolectric.buildActivity(StartupScreen.class).create();
        config = (CompanionAppConfig) AppConfig.getInstance();
        // A plain Activity, not StartupScreen, is the context for the views and dialogs built
        // below.
        context = Robolectric.setupActivity(Activity.class);
        ticketPanel = new FrameLayout(context);
    }

    private static Trip trip(Ticket... tickets) {
        return new Trip(new ArrayList<>(Arrays.asList(tickets)));
    }

    private boolean fill(Trip trip) {
        // Passes null as the fourth argument and a listener that only counts clicks; the returned
        // boolean is checked for empty and free-ticket trips.
        return config.ticketCustomizer.fillTicketSummaryViewForTrip(context, trip, ticketPanel, null, v -> purchaseClicks++);
    }

    private ViewGroup panel() {
        // Reads child 0 only, so after several fills in one test the assertions hold only if each
        // fill leaves its own panel at that index.
        return (ViewGroup) ticketPanel.getChildAt(0);
    }

    /** The first ticket, the cart button and the hint row. */
    @Test
    public void summaryShowsFirstTicketCartAndHint() {
        // Expected layout: panel child 0 groups the ticket view and the hint row, and child 1 is
        // the cart button; the ticket text is the units, two spaces and the price with a decimal
        // comma, so 2.9 gives "1  2,90 €".
        assertTrue(fill(trip(new Ticket("1", 2.9), new Ticket("2", 3.5))));
        ViewGroup moreTickets = (ViewGroup) panel().getChildAt(0);
        TicketView ticketView = (TicketView) moreTickets.getChildAt(0);
        assertEquals("1  2,90 €", ((TextView) ticketView.findViewById(R.id.ticket_text)).getText().toString());
        assertTrue(panel().getChildAt(1) instanceof ImageButton);
        ViewGroup hintRow = (ViewGroup) moreTickets.getChildAt(1);
        assertEquals(I18n.get("ClickForMoreTicketInfo"), ((TextView) hintRow.getChildAt(0)).getText().toString());
        // While the cart button is shown, the hint row holds only its text.
        assertEquals(1, hintRow.getChildCount());
    }

    @Test
    public void freeTicketSkippedAndConfigDecidesCartAndHint() {
        // A ticket priced 0 still gives true but adds neither a ticket view nor a hint, while a
        // trip with no tickets gives false.
        assertTrue(fill(trip(new Ticket("1", 0))));
        assertEquals(0, ((ViewGroup) panel().getChildAt(0)).getChildCount());
        assertFalse(fill(trip()));
        // With a free first ticket followed by a paid one, no ticket view is added, so the hint
        // row is at index 0.
        fill(trip(new Ticket("1", 0), new Ticket("2", 3.5)));
        ViewGroup hintRow = (ViewGroup) ((ViewGroup) panel().getChildAt(0)).getChildAt(0);
        assertEquals(I18n.get("ClickForMoreTicketInfo"), ((TextView) hintRow.getChildAt(0)).getText().toString());

        // The flags are changed on the shared config, so later fills in this test see them; the
        // hint is checked here before it is turned off below.
        config.TicketView_ShowShoppingCartIcon = false;
        fill(trip(new Ticket("1", 2.9), new Ticket("2", 3.5)));
        // Without the cart button the panel has one child, and the hint row gains an ImageView
        // after its text.
        assertEquals(1, panel().getChildCount());
        hintRow = (ViewGroup) ((ViewGroup) panel().getChildAt(0)).getChildAt(1);
        assertTrue(hintRow.getChildAt(1) instanceof ImageView);

        config.TripView_ShowTicketListHint = false;
        fill(trip(new Ticket("1", 2.9), new Ticket("2", 3.5)));
        assertEquals(1, ((ViewGroup) panel().getChildAt(0)).getChildCount());
    }

    /** Units not sold in the app alert, others reach the purchase listener. */
    @Test
    public void clickAlertsForUnsoldUnitsElsePurchases() {
        for (String units : new String[] {"K", "6rA", "7", "0H", "WWT"}) {
            // Resetting makes getLatestAlertDialog return this round's dialog rather than one left
            // over from an earlier unit.
            ShadowAlertDialog.reset();
            fill(trip(new Ticket(units, 2.9)));
            ((ViewGroup) panel().getChildAt(0)).getChildAt(0).performClick();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(I18n.get("Ticketing.NoTicketsAvailable"), shadowOf(alert).getMessage().toString());
        }
        // No ticket-view click reached the listener; only the cart button of a ticket with units
        // "1" does, once.
        assertEquals(0, purchaseClicks);
        fill(trip(new Ticket("1", 2.9)));
        panel().getChildAt(1).performClick();
        assertEquals(1, purchaseClicks);
    }

    /** Each overload's unit rewrite. */
    @Test
    public void mostImportantTicketRewritesUnits() {
        // The overloads rewrite differently: "BI" becomes "1" for a Trip and a TripEvent but stays
        // "BI" for a PartialTrip, where "W16" becomes "1"; "W1" in a Trip is kept.
        assertEquals("1", config.ticketCustomizer.getMostImportantTicket(trip(new Ticket("BI", 2.9))).getUnits());
        TripEvent event = new TripEvent(TripEvent.Action.ENTER_VEHICLE, true, null, Arrays.asList(new Ticket("BI", 2.9)));
        assertEquals("1", config.ticketCustomizer.getMostImportantTicket(event).getUnits());
        assertEquals("1", config.ticketCustomizer.getMostImportantTicket(new PartialTrip(Arrays.asList(new Ticket("W16", 2.9)))).getUnits());
        assertEquals("BI", config.ticketCustomizer.getMostImportantTicket(new PartialTrip(Arrays.asList(new Ticket("BI", 2.9)))).getUnits());
        assertEquals("W1", config.ticketCustomizer.getMostImportantTicket(trip(new Ticket("W1", 2.9))).getUnits());
    }

    private static TripEvent event(TripEvent.Action action, boolean monitored, long planned, long real) {
        // Location takes the planned time first, then the real one; these tests pass -1 as the
        // real time for an unknown one, and the event carries no tickets.
        return new TripEvent(action, monitored, new TripEvent.Location(planned, real), null);
    }

    private String realtimeText(TripEvent event) {
        ViewGroup view = (ViewGroup) config.tripDetailCustomizer.customRealtimeView(event, context);
        // Child 1 of the returned group holds the text; child 0 is not checked.
        return ((TextView) view.getChildAt(1)).getText().toString();
    }

    /** On-time or planned-time line under enter and exit events. */
    @Test
    public void realtimeLineTellsOnTimeOrPlannedTime() {
        assertEquals(I18n.get("RealtimeNotifyOnTime"), realtimeText(event(TripEvent.Action.ENTER_VEHICLE, true, TIME, TIME)));
        // An exit two minutes late shows the planned time, not the delay, formatted here as HH:mm
        // in the default time zone.
        assertEquals(I18n.get("PlannedTime") + " " + new SimpleDateFormat("HH:mm").format(new Date(TIME)),
                realtimeText(event(TripEvent.Action.EXIT_VEHICLE, true, TIME, TIME + 120000)));
    }

    @Test
    public void noRealtimeLineForUnknownTimeOtherActionOrUnmonitored() {
        // Each null case alters one input of an otherwise on-time, monitored enter event: real
        // time -1, an intermediate stop, then an unmonitored event.
        assertNull(config.tripDetailCustomizer.customRealtimeView(event(TripEvent.Action.ENTER_VEHICLE, true, TIME, -1), context));
        assertNull(config.tripDetailCustomizer.customRealtimeView(event(TripEvent.Action.INTERMEDIATE_STOP, true, TIME, TIME), context));
        assertNull(config.tripDetailCustomizer.customRealtimeView(event(TripEvent.Action.ENTER_VEHICLE, false, TIME, TIME), context));
    }

    /** The trip event view's realtime icon and text. */
    @Test
    public void eventViewShowsOnTimeOrDelayIconOnlyForEntering() {
        View view = View.inflate(context, R.layout.trip_event_view, null);
        ImageView icon = view.findViewById(R.id.realtime_icon);
        TextView text = view.findViewById(R.id.realtime_notify_text);
        // setTripEventView must come before refreshView; the same inflated view is reused for all
        // three events.
        config.tripEventViewCustomizer.setTripEventView(view, event(TripEvent.Action.EXIT_VEHICLE, true, TIME, TIME));
        config.tripEventViewCustomizer.refreshView();
        assertEquals(View.GONE, icon.getVisibility());

        // One minute late on entering: the notify icon shows and the text is hidden.
        config.tripEventViewCustomizer.setTripEventView(view, event(TripEvent.Action.ENTER_VEHICLE, true, TIME, TIME + 60000));
        config.tripEventViewCustomizer.refreshView();
        assertEquals(R.drawable.realtime_notify, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, text.getVisibility());

        // On time: the on-time icon shows, and the text that the previous refresh hid becomes
        // visible again.
        config.tripEventViewCustomizer.setTripEventView(view, event(TripEvent.Action.ENTER_VEHICLE, true, TIME, TIME));
        config.tripEventViewCustomizer.refreshView();
        assertEquals(R.drawable.swbi_on_time, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(I18n.get("RealtimeNotifyOnTime"), text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
    }
}
