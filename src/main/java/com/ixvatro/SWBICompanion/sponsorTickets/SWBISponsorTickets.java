/*
 * Runs a sponsor-ticket flow inside a fragment. It checks an allowed time window and a preflight
 * availability call, shows a web checkout whose redirect URL carries a token, validates that token
 * with the service, and then offers a clip-ticket purchase through the ticket library. The token
 * and its expiry are kept in app preferences under TOKEN_SAVE_KEY, so onResume either validates a
 * stored token or starts over with checkClipAvailability. A countdown shows the minutes left
 * before the token expires and restarts the flow when it ends. When a matching broadcast arrives,
 * the fragment flags a pending completion and calls the complete endpoint, which clears both
 * preferences on success.
 */
package com.ixvatro.SWBICompanion.sponsorTickets;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ixvatro.MdvCompanion.Companion4Activity;
import com.ixvatro.MdvCompanion.fragments.MdvFragment;
import com.ixvatro.SWBICompanion.R;
import com.ixvatro.SWBICompanion.SWBIAppConfig;
import com.ixvatro.common.i18n.I18n;
import com.ixvatro.common.util.DateTimeHelper;
import com.ixvatro.common.util.GlobalDataManager;
import com.ixvatro.common.util.MDVLogger;
import com.ixvatro.common.util.StateManager;
import com.ixvatro.efa.profile.ProfileManager;
import com.ixvatro.template.TicketingBaseActivity;

import de.hansecom.htd.android.lib.HTDActivity;
import de.hansecom.htd.android.lib.config.ExternalConnector;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SWBISponsorTickets extends MdvFragment {
  /**
   * Preference key for the serialized token. It is written when a token is captured or validated
   * and removed whenever the flow restarts or completes.
   */
  public final static String  TOKEN_SAVE_KEY       = "TOKEN_SAVE_KEY";
  /**
   * Preference marker set before the complete request and removed only when that request succeeds.
   * While it is present, validateToken keeps going even with an expired token.
   */
  public final static String  FAILED_COMPLETE_REQUEST       = "FAILED_COMPLETE_REQUEST";
  /**
   * Token lifetime: 30 × 60 × 1000 = 1,800,000 ms, added to the capture time to form the
   * expiration date.
   */
  private final static long   EXPIRATION_TIME_INTERVAL = 30*60*1000L;
  private final static String PRODUCT_ID = "YOUR_PRODUCT_ID";
  /**
   * Sent as the x-api-secret header on the validate and complete calls, but not on the preflight
   * call.
   */
  public final static String API_SECRET = "YOUR_API_SECRET";
  private LinearLayout rootView;
  private RelativeLayout webViewLayout;
  private WebView webView;
  private LinearLayout purchaseLayout, infoLayout;
  private TextView informationText, countDownTimerText;
  private Button purchaseButton, happyPathButton;
  private Retrofit retrofit;
  private CountDownTimer countDownTimer;
  /**
   * Length of the first countdown interval in ms, so that later ticks fall on whole minutes. -1
   * means there is no offset and the timer uses a plain 60000 ms interval.
   */
  long extraMillisToCountDown = -1;



  public SWBISponsorTickets(){
     sectionTag="sponsor_tickets";
  }


  public SWBISponsorTickets(AppFragmentController fragmentController) {
    super(fragmentController);
    sectionTag="sponsor_tickets";
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The Retrofit instance built here serves every SponsorTicketService call in this fragment, so
    // onCreate must run before any check or validation.
    retrofit = new Retrofit.Builder()
      .baseUrl(SWBIAppConfig.SponsorTickets_BaseUrl)
      .addConverterFactory(GsonConverterFactory.create())
      .build();

    // The receiver needs both the action and the category to match. It is unregistered in
    // onDestroy, which pairs with this registration.
    IntentFilter intentFilter = new IntentFilter("clip_ticket_action");
    intentFilter.addCategory("clip_ticket_category");
    getActivity().registerReceiver(broadcastReceiver, intentFilter);
    String tokenSerialized = ProfileManager.getInstance().getAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY, "");
    if (!tokenSerialized.isEmpty()) {
      // A stored token sets the first timer interval to the leftover seconds of its remaining
      // time.
      extraMillisToCountDown = SponsorTicketToken.create(tokenSerialized).getExpirationDate();
      // This keeps the sub-minute part of the remaining time. For example, 320,000 ms left gives
      // 320000 % 60000 = 20,000, so the first tick comes after 20 s and later one-minute ticks
      // line up with whole minutes.
      extraMillisToCountDown = (extraMillisToCountDown - DateTimeHelper.now()) % 60000;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A fragment built with the no-argument constructor has no controller, so it borrows the
    // activity's static one.
    if(this.getAppFragmentController()==null){
      this.setAppFragmentController(Companion4Activity.appFragmentController);
    }
    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(I18n.get("Sidebar.SponsorTickets"));
    // rootView must be set before initLayout, which looks up every child view from it.
    rootView = (LinearLayout) inflater.inflate(R.layout.fragment_sponsor_tickets, null);
    initLayout();
    return rootView;
  }

  /**
   * Final step after a successful validation: hides the web checkout and shows the purchase panel,
   * whose button opens the ticket library.
   */
  private void showClipTicketPurchaseLayout() {
    hideProgressDialog();
    webViewLayout.setVisibility(View.GONE);
    infoLayout.setVisibility(View.GONE);
    purchaseLayout.setVisibility(View.VISIBLE);
    purchaseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openHTDLibForClipTickets();
      }
    });
  }

  /**
   * Shows the web checkout and installs a client that catches the token in redirect URLs, stores
   * it with a 30-minute expiry and validates it. The page itself is loaded only at the end, after
   * the client is in place.
   */
  private void showNewTokenLayout() {
    hideProgressDialog();
    webView.clearCache(true);
    webViewLayout.setVisibility(View.VISIBLE);
    webView.setVisibility(View.VISIBLE);
    purchaseLayout.setVisibility(View.GONE);
    infoLayout.setVisibility(View.GONE);
    WebSettings webSettings = webView.getSettings();
    // JavaScript is turned on for the checkout page, and on Lollipop and later mixed HTTP/HTTPS
    // content is allowed in compatibility mode.
    webSettings.setJavaScriptEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    webView.setWebViewClient(new WebViewClient(){
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Catches the token when a page starts with a token query parameter. It also reloads the
        // checkout start page in the WebView while validation runs.
        if (url.contains("?token=")) {
          final String token = Uri.parse(url).getQueryParameter("token");
          SponsorTicketToken sponsorTicketToken = new SponsorTicketToken(token, DateTimeHelper.now() + SWBISponsorTickets.EXPIRATION_TIME_INTERVAL);
          ProfileManager.getInstance().setAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY, sponsorTicketToken.serialize());
          webView.clearCache(true);
          webView.loadUrl(SWBIAppConfig.SponsorTickets_BaseUrl + "/checkout/start/" + PRODUCT_ID + "?layout=mobiel&redirect_back_url=http://example.de");
          validateToken(sponsorTicketToken, true);
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        hideProgressDialog();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean override = false;
        // Redirects back to the return host with a token are consumed here: returning true stops
        // the WebView from loading them, and the token is stored and validated instead.
        if (url.contains("example.de/?token")) {
          final String token = Uri.parse(url).getQueryParameter("token");
          SponsorTicketToken sponsorTicketToken = new SponsorTicketToken(token, DateTimeHelper.now() + SWBISponsorTickets.EXPIRATION_TIME_INTERVAL);
          ProfileManager.getInstance().setAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY, sponsorTicketToken.serialize());
          validateToken(sponsorTicketToken, true);
          override = true;
        } else {
          override = super.shouldOverrideUrlLoading(view, url);
        }
        return override;
      }

      // The request-based overload is used on Lollipop and later, and the string overload above
      // covers older versions. Both apply the same token rule.
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        boolean override = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.getUrl().toString().contains("example.de/?token")) {
          final String token = request.getUrl().getQueryParameter("token");
          SponsorTicketToken sponsorTicketToken = new SponsorTicketToken(token, DateTimeHelper.now() + SWBISponsorTickets.EXPIRATION_TIME_INTERVAL);
          ProfileManager.getInstance().setAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY, sponsorTicketToken.serialize());
          validateToken(sponsorTicketToken, true);
          override = true;
        } else {
          override = super.shouldOverrideUrlLoading(view, request);
        }
        return override;
      }

      @TargetApi(Build.VERSION_CODES.M)
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // Only a missing network is handled; other load errors fall through to the default
        // behavior. The isAdded check avoids calling getString on a detached fragment.
        if (!GlobalDataManager.getInstance().isNetworkAvailable()) {
          webView.stopLoading();
          webView.clearCache(true);
          if (isAdded()) {
            showInformationDialog(I18n.get(getString(R.string.sponsor_ticket_no_internet)), new MdvFragment.InformationDialogListener() {
              @Override
              public void onInformationDialogDismissed() {
                getActivity().onBackPressed();
              }
            });
          }
        }
      }
    });
    webView.loadUrl(SWBIAppConfig.SponsorTickets_BaseUrl + "/checkout/start/" + PRODUCT_ID + "?layout=mobiel&redirect_back_url=http://example.de");
  }

  @Override
  protected void initLayout() {
    super.initLayout();
    // The progress dialog stays up until one of the result paths (checkout loaded, purchase panel,
    // or an info dialog) hides it.
    showProgressDialog();
    webViewLayout = rootView.findViewById(R.id.webView_layout);
    webView = rootView.findViewById(R.id.webView);
    purchaseLayout = rootView.findViewById(R.id.clip_ticket_purchase_layout);
    infoLayout = rootView.findViewById(R.id.clip_ticket_info_layout);
    informationText = rootView.findViewById(R.id.info_text);
    purchaseButton = rootView.findViewById(R.id.purchase_clip_ticket_button);
    happyPathButton = rootView.findViewById(R.id.button);
    countDownTimerText = rootView.findViewById(R.id.counter_textview);
  }

  /**
   * Sends the stored token to the complete endpoint. Only a body whose "completed" field reads
   * "true" counts as success; that clears the pending marker and the token and then restarts the
   * availability check.
   */
  private void completePurchaseOfClipTicket(SponsorTicketToken sponsorTicketToken) {
    // The button is turned off before the request is sent.
    if (happyPathButton != null)
      happyPathButton.setEnabled(false);
    retrofit.create(SponsorTicketService.class).complete(API_SECRET, sponsorTicketToken.getToken()).enqueue(new Callback<JsonObject>() {
      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (response != null && response.body() != null && response.body().has("completed") && "true".equals(response.body().get("completed").getAsString())) {
          hideProgressDialog();
          ProfileManager.getInstance().removeAppPreference(FAILED_COMPLETE_REQUEST);
          ProfileManager.getInstance().removeAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY);
          checkClipAvailability();
        }
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
      }
    });
  }

  /**
   * Entry point of the flow. It first checks the time window, then the network, then the product
   * preflight; "available" == "true" opens the checkout, and any other answer or a failed call
   * shows the no-tickets dialog.
   */
  private void checkClipAvailability() {
    // Callbacks can arrive after the fragment is detached, and getString needs it attached.
    if (!isAdded())
      return;
    if (!timeIsInsideAllowedHours()) {
      handleOutsideTime();
    } else if (!GlobalDataManager.getInstance().isNetworkAvailable()) {
      showInformationDialog(I18n.get(getString(R.string.sponsor_ticket_no_internet)), new MdvFragment.InformationDialogListener() {
        @Override
        public void onInformationDialogDismissed() {
          getActivity().onBackPressed();
        }
      });
    } else {
      retrofit.create(SponsorTicketService.class).checkClipAvailability(PRODUCT_ID).enqueue(new Callback<JsonObject>() {
        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
          if (response != null && response.body() != null && response.body().has("available") && "true".equals(response.body().get("available").getAsString())) {
            showNewTokenLayout();
          } else {
            handleNoClipAvailable();
          }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
          handleNoClipAvailable();
        }
      });
    }
  }

  /**
   * Hides both panels and shows the outside-hours message; dismissing it leaves the screen.
   */
  private void handleOutsideTime() {
    hideProgressDialog();
    webViewLayout.setVisibility(View.GONE);
    purchaseLayout.setVisibility(View.GONE);
    showInformationDialog(I18n.get(getString(R.string.sponsor_ticket_outside_available_time)), new MdvFragment.InformationDialogListener() {
      @Override
      public void onInformationDialogDismissed() {
        getActivity().onBackPressed();
      }
    });
  }

  // Sponsor tickets are offered from 08:45 until the end of hour 1 (01:59).
  private boolean timeIsInsideAllowedHours() {
    Calendar currTime = Calendar.getInstance();
    int hour = currTime.get(Calendar.HOUR_OF_DAY);
    int minute = currTime.get(Calendar.MINUTE);

    // For example, 08:50 passes the first clause and 00:30 passes hour <= 1, while 08:30 and 02:10
    // fail every clause.
    return (hour == 8 && minute >= 45) || hour >= 9 || hour <= 1;
  }

  /**
   * Reached when the preflight says no or fails. Like handleOutsideTime, it ends by leaving the
   * screen once the dialog is dismissed.
   */
  private void handleNoClipAvailable() {
    if (!isAdded())
      return;
    hideProgressDialog();
    webViewLayout.setVisibility(View.GONE);
    purchaseLayout.setVisibility(View.GONE);
    showInformationDialog(I18n.get(getString(R.string.sponsor_ticket_no_clip_tickets)), new MdvFragment.InformationDialogListener() {
      @Override
      public void onInformationDialogDismissed() {
        getActivity().onBackPressed();
      }
    });
  }

  /**
   * An expired token with no pending completion is dropped, and the flow starts over. Otherwise
   * the method starts or refreshes the countdown, re-checks the time window, and asks the service
   * whether the token is still valid.
   */
  private void validateToken(final SponsorTicketToken sponsorTicketToken, final boolean firstTime) {
    if (sponsorTicketToken.isTokenExpired() && !ProfileManager.getInstance().hasAppPreference(FAILED_COMPLETE_REQUEST)) {
      ProfileManager.getInstance().removeAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY);
      checkClipAvailability();
    } else {
      // The remaining time comes from the stored expiration date, so a restored token continues
      // its original 30 minutes instead of a fresh period.
      final long remainingWaitingTime = sponsorTicketToken.getExpirationDate() - DateTimeHelper.now();
      if (countDownTimer == null) {
        // The first interval uses the sub-minute offset computed in onCreate when one exists, so
        // the first tick lands on a minute boundary.
        countDownTimer = new CountDownTimer(remainingWaitingTime, extraMillisToCountDown != -1 ? extraMillisToCountDown : 60000) {
          @Override
          public void onTick(long millisUntilFinished) {
            if (countDownTimerText != null) {
              // The first tick with an offset updates the text, clears the offset and replaces
              // this timer with a regular one-minute timer from setCountDownTimer.
              if (extraMillisToCountDown != -1) {
                // The shown count is ms2min of the remaining time plus one.
                countDownTimerText.setText("Das Ticket ist noch "+(DateTimeHelper.ms2min(millisUntilFinished)+1)+" Minuten verfügbar.");
                extraMillisToCountDown = -1; // switch to the regular one-minute timer from now on
                cancel();
                setCountDownTimer(sponsorTicketToken);
              } else {
                countDownTimerText.setText("Das Ticket ist noch "+(DateTimeHelper.ms2min(millisUntilFinished)+1)+" Minuten verfügbar.");
              }
            }
          }

          @Override
          public void onFinish() {
            // On expiry the stored token is dropped and availability is checked again. Clearing
            // the field lets the next validation start a new timer.
            if (countDownTimerText != null) {
              ProfileManager.getInstance().removeAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY);
              checkClipAvailability();
              countDownTimer = null;
            }
          }
        }.start();
      } else {
          // A timer is already running, so only the text is refreshed instead of starting a second
          // timer.
          if (countDownTimerText != null)
            countDownTimerText.setText("Das Ticket ist noch "+(DateTimeHelper.ms2min(remainingWaitingTime)+1)+" Minuten verfügbar.");
      }

      if (!timeIsInsideAllowedHours()) {
        handleOutsideTime();
      } else {
        retrofit.create(SponsorTicketService.class).validate(API_SECRET, sponsorTicketToken.getToken()).enqueue(new Callback<JsonObject>() {
          @Override
          public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            // A valid answer marks the token valid, saves it again so the flag persists, and shows
            // the purchase panel. Any other answer, or a failed call, discards the token and
            // restarts the flow.
            if (response != null && response.body() != null && response.body().has("valid") && "true".equals(response.body().get("valid").getAsString())) {
              hideProgressDialog();
              sponsorTicketToken.setValid(true);
              ProfileManager.getInstance().setAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY, sponsorTicketToken.serialize());
              showClipTicketPurchaseLayout();
            } else {
              ProfileManager.getInstance().removeAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY);
              checkClipAvailability();
            }
          }

          @Override
          public void onFailure(Call<JsonObject> call, Throwable t) {
            ProfileManager.getInstance().removeAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY);
            checkClipAvailability();
          }
        });
      }
    }
  }

  /**
   * Replaces countDownTimer with a timer that ticks every 60,000 ms for the rest of the token's
   * lifetime. It is called after the offset-aligned first tick.
   */
  private void setCountDownTimer(SponsorTicketToken sponsorTicketToken) {
    final long remainingWaitingTime = sponsorTicketToken.getExpirationDate() - DateTimeHelper.now();
    countDownTimer = new CountDownTimer(remainingWaitingTime, 60000) {
      @Override
      public void onTick(long millisUntilFinished) {
        if (countDownTimerText != null) {
          countDownTimerText.setText("Das Ticket ist noch "+(DateTimeHelper.ms2min(millisUntilFinished)+1)+" Minuten verfügbar.");
        }
      }

      @Override
      public void onFinish() {
        if (countDownTimerText != null) {
          ProfileManager.getInstance().removeAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY);
          checkClipAvailability();
          countDownTimer = null;
        }
      }
    }.start();
  }

  /**
   * Turns the happy-path button back on and routes it to the same ticket-library launch as the
   * purchase button.
   */
  private void enableHappyPath() {
    hideProgressDialog();
    happyPathButton.setEnabled(true);
    happyPathButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openHTDLibForClipTickets();
      }
    });
  }

  /**
   * Starts the ticket library activity with a connector that sets its initial parameters and start
   * function. The request code equals the start function value. If launching throws, a warning is
   * logged and a toast is shown through the current ticketing activity.
   */
  private void openHTDLibForClipTickets() {
    try {
      ExternalConnector excon = new ExternalConnector();
      excon.setInitialKvp(6079);
      excon.setBackButtonDefault(true);
      excon.setStartFunction(63);

      Intent startup = new Intent();
      startup.setClass(getActivity(), HTDActivity.class );
      startup.putExtra("EXTERNAL_CONNECTOR", excon);
      startActivityForResult(startup, 63);

      StateManager.getInstance().changeToState(getString(R.string.state_manager_ticket_library));
    }
    catch (Exception e) {
      MDVLogger.w("SideBarActivity", "Error during HTDLib call via Intent.", e);
      Toast.makeText(TicketingBaseActivity.currentTicketingActivity, TicketingBaseActivity.currentTicketingActivity.getResources().getString(R.string.ticketing_couldnotinitialize), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume routes by stored state: with no token the flow starts at the availability check,
    // and with a token it validates that token.
    StateManager.getInstance().changeToState("SponsorTickets");
    String tokenSerialized = ProfileManager.getInstance().getAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY, "");
    if (tokenSerialized.isEmpty()) {
      checkClipAvailability();
    } else {
      validateToken(SponsorTicketToken.create(tokenSerialized), false);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Records this section as the last major tab so the app can return to it.
    ProfileManager.getInstance().setAppPreference("LastMajorTab", sectionTag);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregisters the receiver from onCreate and stops any running countdown so its callbacks do
    // not touch the destroyed view.
    getActivity().unregisterReceiver(broadcastReceiver);
    if (countDownTimer != null)
      countDownTimer.cancel();
  }

  // Completes the purchase of the clip ticket with the stored token once the ticket library reports it.
  BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final SponsorTicketToken token = SponsorTicketToken.create(ProfileManager.getInstance().getAppPreference(SWBISponsorTickets.TOKEN_SAVE_KEY, ""));
      if (token != null) {
        // The marker is set before the request, so an unsuccessful completion leaves it in place
        // and a later validateToken does not discard the token.
        ProfileManager.getInstance().setAppPreference(FAILED_COMPLETE_REQUEST, "true");
        completePurchaseOfClipTicket(token);
      }
    }
  };
}
