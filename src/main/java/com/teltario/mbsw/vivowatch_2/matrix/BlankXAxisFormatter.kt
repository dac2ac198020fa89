/*
 * Axis label formatter that returns an empty string for every value, so the chart's X axis shows
 * no tick text.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

object BlankXAxisFormatter : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return ""
    }
}
