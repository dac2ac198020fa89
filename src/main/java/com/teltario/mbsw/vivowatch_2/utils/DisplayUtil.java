package com.teltario.mbsw.vivowatch_2.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
    /**
     * Converts a length in dp to pixels for the screen density of the context.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
