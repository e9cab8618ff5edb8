/*
 * Process-wide network-state singleton. init builds it from the application context and must run
 * before getInstance, which returns null until then. isNetworkAvailable asks the
 * ConnectivityManager for the active network on each call.
 */
package com.ixvatro.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GlobalDataManager {

    private static GlobalDataManager instance;
    private final ConnectivityManager connectivityManager;

    private GlobalDataManager(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void init(Context context) {
        // Keeps the application context rather than the context passed in, so the instance does
        // not hold on to an activity; each call replaces the instance.
        instance = new GlobalDataManager(context.getApplicationContext());
    }

    public static GlobalDataManager getInstance() {
        return instance;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Both no active network and a network that is present but not connected give false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
