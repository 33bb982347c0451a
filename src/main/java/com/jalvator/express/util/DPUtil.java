/*
 * A screen-density helper with one static method.
 */
package com.jalvator.express.util;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels, rounded to the nearest pixel.
 */
public class DPUtil {

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds rather than truncates. At density 2.75, 3 dp is 8.25 and gives 8, while 5 dp is
        // 13.75 and gives 14.
        return Math.round(dp * density);
    }
}
