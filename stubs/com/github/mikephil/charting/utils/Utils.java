/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class Utils {
    private static DisplayMetrics sMetrics;

    private Utils() { }

    public static void init(Context context) { sMetrics = context.getResources().getDisplayMetrics(); }

    public static float convertDpToPixel(float dp) { return sMetrics == null ? dp : dp * sMetrics.density; }

    /** The next double above d (d itself for infinities and NaN). */
    public static double nextUp(double d) {
        if (d == Double.POSITIVE_INFINITY || Double.isNaN(d)) return d;
        return Math.nextUp(d + 0.0);
    }

    /** Rounds up to one significant digit: 0.0234 gives 0.03, 123 gives 200. */
    public static float roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0) return 0f;
        float d = (float) Math.ceil((float) Math.log10(number < 0 ? -number : number));
        int pw = 1 - (int) d;
        float magnitude = (float) Math.pow(10, pw);
        long shifted = Math.round(number * magnitude);
        return shifted / magnitude;
    }
}
