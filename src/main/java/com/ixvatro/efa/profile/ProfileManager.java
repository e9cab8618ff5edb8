/*
 * Singleton over one private SharedPreferences file named "profile". init must run before
 * getInstance, which is null until then, and each init replaces the instance. The values are
 * strings, and writes use apply: they are visible in memory at once and reach the disk later.
 */
package com.ixvatro.efa.profile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, kept across starts.
 */
public class ProfileManager {

    private static ProfileManager instance;
    private final SharedPreferences preferences;

    private ProfileManager(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new ProfileManager(context);
    }

    public static ProfileManager getInstance() {
        return instance;
    }

    /**
     * Returns the default when the key is missing; a key stored with a non-string value throws
     * ClassCastException.
     */
    public String getAppPreference(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setAppPreference(String key, String value) {
        // apply reports no failure, and a getAppPreference that follows already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }

    public void removeAppPreference(String key) {
        preferences.edit().remove(key).apply();
    }

    public boolean hasAppPreference(String key) {
        return preferences.contains(key);
    }
}
