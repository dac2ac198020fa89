/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.utils;

public class MPPointD {
    public double x;
    public double y;

    private MPPointD(double x, double y) { this.x = x; this.y = y; }

    public static MPPointD getInstance(double x, double y) { return new MPPointD(x, y); }
    /** Points are plain objects here; nothing is pooled. */
    public static void recycleInstance(MPPointD instance) { }
}
