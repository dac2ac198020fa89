/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterData extends BarLineScatterCandleBubbleData<IScatterDataSet> {
    public ScatterData() { super(); }
    public ScatterData(IScatterDataSet... dataSets) { super(dataSets); }
    public ScatterData(List<IScatterDataSet> dataSets) { super(dataSets); }
}
