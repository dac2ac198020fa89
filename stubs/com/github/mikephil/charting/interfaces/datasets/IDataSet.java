/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    int getEntryCount();
    T getEntryForIndex(int index);
    String getLabel();
    int getColor();
    int getColor(int index);
    YAxis.AxisDependency getAxisDependency();
    boolean isVisible();
    boolean isDrawValuesEnabled();
    float getYMin();
    float getYMax();
    float getXMin();
    float getXMax();
}
