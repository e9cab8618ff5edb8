/*
 * Passes a warning and its throwable to Android's Log.w under the given tag.
 */
package com.ixvatro.common.util;

import android.util.Log;

public class MDVLogger {

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
