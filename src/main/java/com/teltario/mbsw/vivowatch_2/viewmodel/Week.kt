/*
 * Maps each alarm weekday, plus an every-day choice, to a string resource for its label.
 */
package com.teltario.mbsw.vivowatch_2.viewmodel

import com.teltario.mbsw.vivowatch_2.R

enum class Week(private val string: Int) {
    Mon(R.string.alarm_list_monday),
    Tue(R.string.alarm_list_tuesday),
    Wed(R.string.alarm_list_wednesday),
    Thu(R.string.alarm_list_thursday),
    Fri(R.string.alarm_list_friday),
    Sat(R.string.alarm_list_saturday),
    Sun(R.string.alarm_list_sunday),
    EveryDay(R.string.alarm_list_everyday);

    /**
     * Returns the resource ID, not text, so callers must resolve it through a Context.
     */
    fun getString(): Int {
        return string
    }
}
