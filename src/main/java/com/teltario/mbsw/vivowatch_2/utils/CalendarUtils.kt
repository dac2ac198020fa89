/*
 * Truncates times to the start of their hour or day. Each method reads the fields to keep, calls
 * clear() and sets only those fields back, so minutes, seconds and milliseconds become zero. The
 * UTC variants switch the calendar to UTC first, and clear() leaves that zone in place, so their
 * result is a UTC boundary.
 */
package com.teltario.mbsw.vivowatch_2.utils

import java.util.Calendar
import java.util.TimeZone

object CalendarUtils {

    fun currentHourMilliSecond(): Long {
        return Calendar.getInstance().run {
            val year = get(Calendar.YEAR)
            val month = get(Calendar.MONTH)
            val day = get(Calendar.DATE)
            val hour = get(Calendar.HOUR_OF_DAY)

            // clear() is what zeroes the milliseconds, which set() does not touch; local
            // 14:37:12.345 becomes 14:00:00.000.
            clear()
            set(year, month, day, hour, 0, 0)

            timeInMillis
        }
    }

    fun todayMidnightMilliSecond(): Long {
        return Calendar.getInstance().run {
            val year = get(Calendar.YEAR)
            val month = get(Calendar.MONTH)
            val day = get(Calendar.DATE)

            clear()
            set(year, month, day, 0, 0, 0)

            timeInMillis
        }
    }

    /**
     * For a time of 90,000,000 (25 hours after the epoch) this returns 86,400,000, the start of
     * that UTC day.
     */
    fun getUTCMidnightTime(time: Long): Long {
        return Calendar.getInstance().run {
            clear()
            timeZone = TimeZone.getTimeZone("UTC")

            timeInMillis = time

            val year = get(Calendar.YEAR)
            val month = get(Calendar.MONTH)
            val day = get(Calendar.DATE)

            clear()
            set(year, month, day, 0, 0, 0)

            timeInMillis
        }
    }

    fun getMidnightTime(time: Long): Long {
        return Calendar.getInstance().run {
            clear()

            timeInMillis = time

            val year = get(Calendar.YEAR)
            val month = get(Calendar.MONTH)
            val day = get(Calendar.DATE)

            clear()
            set(year, month, day, 0, 0, 0)

            timeInMillis
        }
    }

    fun getUTCHourMilliSecond(time: Long): Long {
        return Calendar.getInstance().run {
            timeZone = TimeZone.getTimeZone("UTC")
            timeInMillis = time

            val year = get(Calendar.YEAR)
            val month = get(Calendar.MONTH)
            val day = get(Calendar.DATE)
            val hour = get(Calendar.HOUR_OF_DAY)

            clear()
            set(year, month, day, hour, 0, 0)

            timeInMillis
        }
    }

    /**
     * Mutates the given calendar, which afterwards holds the truncated time in its own zone.
     */
    fun getHourMilliSecond(calendar: Calendar): Long {
        return calendar.run {
            val timeZone = timeZone
            val year = get(Calendar.YEAR)
            val month = get(Calendar.MONTH)
            val day = get(Calendar.DATE)
            val hour = get(Calendar.HOUR_OF_DAY)

            clear()
            this.timeZone = timeZone
            set(year, month, day, hour, 0, 0)

            timeInMillis
        }
    }
}
