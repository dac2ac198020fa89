package com.teltario.mbsw.vivowatch_2.viewmodel

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R

/**
 * One alarm row of the alarm screen. It is built from the minutes since midnight the watch and
 * the alarm_settings table keep ("480" is 08:00), and its days from the weekday value: bit 0 =
 * enabled, bits 1..7 = Monday..Sunday.
 */
class AlarmItem(minutes: String, weekday: Int = 0) {
    var time: String = minutes.toInt().let { String.format("%02d:%02d", it / 60, it % 60) }
    var enable = false
    val days = ArrayList<Week>()

    init {
        setDaysFromInt(weekday)
    }

    /**
     * All seven days read as every day; otherwise the day names are joined with spaces.
     */
    val textOfDays: String
        get() {
            val context = MainApplication.applicationContext()
            if (days.size == 7) return context.getString(Week.EveryDay.getString())
            return days.joinToString(" ") { context.getString(it.getString()) }
        }

    /**
     * A negative value is a slot the watch has never set: disabled, with no days.
     */
    fun setDaysFromInt(weekday: Int) {
        val value = if (weekday < 0) 0 else weekday
        enable = value and 1 != 0
        days.clear()
        for ((index, day) in DAY_ORDER.withIndex()) {
            if (value and (2 shl index) != 0) days.add(day)
        }
    }

    fun transDays2Int(): Int {
        var value = if (enable) 1 else 0
        for ((index, day) in DAY_ORDER.withIndex()) {
            if (days.contains(day)) value += 2 shl index
        }
        return value
    }

    /**
     * Minutes since midnight of time ("H:M").
     */
    fun minutes(): Int {
        val parts = time.split(":")
        return parts[0].toInt() * 60 + parts[1].toInt()
    }

    companion object {
        private val DAY_ORDER = arrayOf(Week.Mon, Week.Tue, Week.Wed, Week.Thu, Week.Fri, Week.Sat, Week.Sun)
    }
}
