/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;

import java.util.ArrayList;
import java.util.List;

/** Draws its CombinedData's parts one over another in the draw order. */
public class CombinedChart extends BarLineChartBase<CombinedData> {
    public enum DrawOrder { BAR, BUBBLE, LINE, CANDLE, SCATTER }

    private DrawOrder[] mDrawOrder = {DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.LINE, DrawOrder.CANDLE, DrawOrder.SCATTER};

    public CombinedChart(Context context) { super(context); }
    public CombinedChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public CombinedChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setDrawOrder(DrawOrder[] order) { if (order != null && order.length > 0) mDrawOrder = order; }
    public DrawOrder[] getDrawOrder() { return mDrawOrder; }
    public com.github.mikephil.charting.data.LineData getLineData() { return mData == null ? null : mData.getLineData(); }

    @Override
    protected List<? extends ChartData<?>> drawnData() {
        List<BarLineScatterCandleBubbleData<?>> list = new ArrayList<>();
        for (DrawOrder o : mDrawOrder) {
            // BUBBLE adds nothing to the list, so bubble data is never drawn here, unlike
            // MPAndroidChart.
            BarLineScatterCandleBubbleData<?> d = o == DrawOrder.BAR ? mData.getBarData()
                    : o == DrawOrder.LINE ? mData.getLineData()
                    : o == DrawOrder.CANDLE ? mData.getCandleData()
                    : o == DrawOrder.SCATTER ? mData.getScatterData() : null;
            if (d != null) list.add(d);
        }
        return list;
    }
}
