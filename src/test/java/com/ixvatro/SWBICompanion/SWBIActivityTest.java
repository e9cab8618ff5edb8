/*
 * Robolectric tests that drive the launcher into SWBIActivity and its sponsor-tickets screen
 * against a local SponsorTicketApi; before each test, that server's base URL replaces the
 * configured one. The clock is moved by changing the default time zone rather than the system
 * time, so the screen's local-time checks see a chosen hour while DateTimeHelper.now stays real.
 * Background results are awaited by polling with short sleeps while idling the main looper. Tokens
 * are obtained through the server's checkout redirect and written to the preferences in the format
 * the screen uses.
 */
package com.ixvatro.SWBICompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvatro.common.i18n.I18n;
import com.ixvatro.common.util.AppConfig;
import com.ixvatro.common.util.DateTimeHelper;
import com.ixvatro.efa.profile.ProfileManager;
import com.ixvatro.SWBICompanion.sponsorTickets.SWBISponsorTickets;
import com.ixvatro.SWBICompanion.sponsorTickets.SponsorTicketToken;

import de.hansecom.htd.android.lib.HTDActivity;
import de.hansecom.htd.android.lib.config.ExternalConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import sponsorapi.SponsorTicketApi;

/** The start and the sponsor-tickets screen, against the sponsor API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SWBIActivityTest {

    private SponsorTicketApi api;
    private ActivityController<SWBIActivity> controller;
    private SWBIActivity activity;

    @Before
    public void serve() throws Exception {
        // With 0, as in noClipTicketsWhenPreflightSaysNoOrFails, the screen reports no clip
        // tickets; with this value it goes on to the checkout page.
        api = new SponsorTicketApi(2);
        // The field is static and outlives each test, so every test sets it again here.
        SWBIAppConfig.SponsorTickets_BaseUrl = api.getBaseUrl();
        // Noon is within the available time, as availableLoadsCheckout relies on, whereas 8:44 is
        // not.
        clockAt(12, 0);
        // Set up here so that storeToken can write before any activity exists; the activity's own
        // init later replaces the instance but reads the same file.
        ProfileManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        // Tests that replace the api stop the old server themselves, and this stops the current
        // one.
        api.stop();
    }

    /** Sets the default time zone so that the local clock reads hour:minute:00 now. */
    public static void clockAt(int hour, int minute) {
        // The offset is the target time of day minus the current UTC time, wrapped into one day by
        // floorMod: at 10:30 UTC a target of 12:00 gives 1.5 hours, and at 13:00 UTC it gives 23
        // hours, which reads 12:00 on the next day. Because the current seconds and milliseconds
        // are part of the offset, the clock reads exactly hour:minute:00.000 at the call and then
        // runs on.
        long day = 24 * 3600000;
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod((hour * 60 + minute) * 60000 - System.currentTimeMillis(), day), "clock"));
    }

    /** Opens the app as the launcher does. */
    private void start() {
        // Uses the intent the launcher actually started, so the test follows whatever main class
        // the launcher sets.
        StartupScreen startup = Robolectric.buildActivity(StartupScreen.class).setup().get();
        Intent next = shadowOf(startup).getNextStartedActivity();
        // setup creates, starts, resumes and shows the activity, so its receivers are registered,
        // just as when the app is opened.
        controller = Robolectric.buildActivity(SWBIActivity.class, next).setup();
        activity = controller.get();
        // Runs the work posted during startup, so a dialog that the screen shows right away
        // already exists when the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 tries 20 ms apart, about five seconds in all, idling the main looper each time
        // so that results posted back from background threads get delivered.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails the test instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so a progress dialog counts as no message,
        // as does no dialog at all.
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private WebView webView() {
        return activity.findViewById(R.id.webView);
    }

    /** Follows the checkout page to the redirect that carries the token. */
    private static String checkout(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // With redirects not followed, the first response's Location header, which carries the
        // token, can be read.
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    private String issueToken() throws Exception {
        String redirect = checkout(api.getBaseUrl() + "/checkout/start/P?redirect_back_url=http://example.de");
        // Adding 6 skips the six characters of "token=", so everything after it becomes the token.
        return redirect.substring(redirect.indexOf("token=") + 6);
    }

    private static String stored() {
        // The empty default lets tests compare against "" to check that a token was removed.
        return ProfileManager.getInstance().getAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY, "");
    }

    private void storeToken(String token, long validFor) {
        // Expires validFor milliseconds from now; a negative validFor gives a token that has
        // already expired.
        ProfileManager.getInstance().setAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY,
                new SponsorTicketToken(token, DateTimeHelper.now() + validFor).serialize());
    }

    /** The README's run prints what the screen shows at the real local time. */
    @Test
    public void startShowsSponsorTickets() throws Exception {
        // Null restores the system's zone, undoing the noon set in serve.
        TimeZone.setDefault(null);
        start();
        assertTrue(AppConfig.getInstance() instanceof SWBIAppConfig);
        String title = activity.getSupportActionBar().getTitle().toString();
        assertEquals(I18n.get("Sidebar.SponsorTickets"), title);
        // A fixed wait instead of await, because at the real time the screen may end in any of its
        // outcomes.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + title + " | checkout page shown: " + shown(R.id.webView_layout)
                + " | purchase shown: " + shown(R.id.clip_ticket_purchase_layout) + " | dialog: " + dialogText());
    }

    /** Available tickets load the checkout page. */
    @Test
    public void availableLoadsCheckout() throws Exception {
        start();
        await(() -> shown(R.id.webView_layout));
        assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith(api.getBaseUrl() + "/checkout/start/"));
    }

    @Test
    public void unavailableShowsDialogThatGoesBack() throws Exception {
        // At 8:44 the screen shows its outside-time dialog right after start, without awaiting.
        clockAt(8, 44);
        start();
        assertEquals(I18n.get("SponsorTickets.OutsideAvailableTime"), dialogText());
        // Dismissing that dialog must finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        clockAt(12, 0);
        // With no active network, GlobalDataManager reports none, so a start at noon shows the
        // no-internet message instead.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals(I18n.get("SponsorTickets.NoInternet"), dialogText());
    }

    @Test
    public void noClipTicketsWhenPreflightSaysNoOrFails() throws Exception {
        api.stop();
        // A server built with 0 answers the check with no clip tickets.
        api = new SponsorTicketApi(0);
        SWBIAppConfig.SponsorTickets_BaseUrl = api.getBaseUrl();
        synchronized (api) { // holds its answer until the user has left the screen
            start();
            controller.pause().stop().destroy();
        }
        // Lets the held answer arrive and any result it posts run after the first screen is gone,
        // before a fresh start.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        start();
        await(() -> dialogText() != null);
        assertEquals(I18n.get("SponsorTickets.NoClipTickets"), dialogText());

        // With the server stopped the request fails, and the screen must show the same no-tickets
        // message.
        api.stop();
        // Clears the earlier dialog; otherwise dialogText would already be non-null and the await
        // would not wait for the new one.
        ShadowAlertDialog.reset();
        start();
        await(() -> dialogText() != null);
        assertEquals(I18n.get("SponsorTickets.NoClipTickets"), dialogText());
    }

    /** Takes the checkout page's redirect, as the WebView would, until the purchase is offered. */
    private String offerPurchase() throws Exception {
        start();
        await(() -> shown(R.id.webView_layout));
        // Fetches the URL the WebView loaded directly, to get the redirect that carries the token.
        String redirect = checkout(shadowOf(webView()).getLastLoadedUrl());
        // The screen's WebViewClient must return true for the redirect, taking the token itself
        // instead of letting the page load.
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), redirect));
        await(() -> shown(R.id.clip_ticket_purchase_layout));
        return redirect;
    }

    /** The checkout redirect's token is stored, validated and the purchase is offered. */
    @Test
    public void checkoutTokenOffersPurchase() throws Exception {
        String redirect = offerPurchase();
        // The stored token is exactly the one in the redirect.
        assertEquals(SponsorTicketToken.create(stored()).getToken(), redirect.substring(redirect.indexOf("token=") + 6));
        // A token fresh from checkout shows the full 30 minutes.
        assertEquals("Das Ticket ist noch 30 Minuten verfügbar.", ((TextView) activity.findViewById(R.id.counter_textview)).getText().toString());
    }

    @Test
    public void storedTokenIsPickedUpOnNextVisitAndExpiresOnce() throws Exception {
        // A token valid for ten minutes from 1:55 local time shows the purchase first.
        clockAt(1, 55);
        storeToken(issueToken(), 10 * 60000);
        start();
        await(() -> shown(R.id.clip_ticket_purchase_layout));
        // Moving the local clock to 2:05 and idling ten minutes lets both the sale-time check and
        // the countdown react; only one non-progress dialog may result, so they must not each show
        // one.
        clockAt(2, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(I18n.get("SponsorTickets.OutsideAvailableTime"), dialogText());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> !(dialog instanceof ProgressDialog)).count());
    }

    @Test
    public void leavingStopsCountdownAndSaleReceiver() throws Exception {
        storeToken(issueToken(), 10 * 60000);
        start();
        await(() -> shown(R.id.clip_ticket_purchase_layout));
        controller.pause().stop().destroy();
        // The same action and category as the sale broadcast in completedPurchaseRemovesToken;
        // after destroy it must change nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("clip_ticket_action").addCategory("clip_ticket_category"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Neither the receiver nor the countdown may act once the screen is gone: no
        // failed-completion flag appears and the token stays stored.
        assertFalse(ProfileManager.getInstance().hasAppPreference(SWBISponsorTickets.FAILED_COMPLETE_REQUEST));
        assertFalse(stored().isEmpty());
    }

    @Test
    public void invalidOrExpiredTokenIsRemoved() throws Exception {
        // A token the server does not know is removed from storage, and the checkout page is
        // shown.
        storeToken("unknown", 10 * 60000);
        start();
        await(() -> shown(R.id.webView_layout));
        assertEquals("", stored());

        // A real token stored with negative validity has already expired and is removed as well.
        storeToken(issueToken(), -60000);
        start();
        await(() -> shown(R.id.webView_layout));
        assertEquals("", stored());
    }

    /** The purchase button opens the ticket library with its connector. */
    @Test
    public void purchaseOpensTicketLibrary() throws Exception {
        offerPurchase();
        activity.findViewById(R.id.purchase_clip_ticket_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HTDActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, where the support library keeps the request code when
        // a fragment starts the activity; the upper bits then identify the fragment.
        assertEquals(63, started.requestCode & 0xffff);
        // The connector travels to the ticket library as a serializable extra named
        // "EXTERNAL_CONNECTOR".
        ExternalConnector connector = (ExternalConnector) started.intent.getSerializableExtra("EXTERNAL_CONNECTOR");
        // The values the screen sets on the connector, checked as given.
        assertEquals(6079, connector.initialKvp);
        assertTrue(connector.backButtonDefault);
        assertEquals(63, connector.startFunction);
    }

    /** The ticket library's sale broadcast completes the token. */
    @Test
    public void completedPurchaseRemovesToken() throws Exception {
        offerPurchase();
        // Sent from the activity so that the screen's registered receiver gets it; afterwards the
        // screen must return to checkout, the token must be gone and no failed-completion flag may
        // be left.
        activity.sendBroadcast(new Intent("clip_ticket_action").addCategory("clip_ticket_category"));
        await(() -> shown(R.id.webView_layout));
        assertEquals("", stored());
        assertFalse(ProfileManager.getInstance().hasAppPreference(SWBISponsorTickets.FAILED_COMPLETE_REQUEST));
    }
}
