/*
 * Converts dp to whole pixels using the screen density: 10 dp at density 1.5 gives 15.
 */
package com.ixvatro.common.util.ui;

import android.content.Context;

public class UIHelper {

    public static int convertDpToPixelAsInt(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
