package com.zendatra.util;

import android.content.Context;

/**
 * Utility class to hold Metrics methods
 */
public class DisplayMetricsUtil {

    /**
     *
     * @param context
     * @param dp - dp to be converted to pixels
     * @return - dp as pixel units on the current display
     */
    public static float dpToPixels(Context context, int dp) {
        // Converts dp into its equivalent px
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest only once the caller casts to int: 10 dp at density 1.5
        // gives 15.5, which casts to 15.
        return (dp * density) + 0.5f;
    }

    /**
     *
     * @param context
     * @return - The width of the screen in pixels
     */
    public static float getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
