package com.ixvatro.common.util;

/**
 * The app's settings; a city's config, once installed, is the instance.
 */
public class AppConfig {

    protected static AppConfig instance = new AppConfig();

    public boolean TicketView_ShowShoppingCartIcon = false;
    public boolean TripView_ShowTicketListHint = false;
    public String[] Ticketing_Backends = null;

    public static AppConfig getInstance() {
        return instance;
    }
}
