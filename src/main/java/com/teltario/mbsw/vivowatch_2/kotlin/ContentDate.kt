/*
 * Keeps, per integer position, a set of calendars derived from one day and turns them into display
 * titles. addContentDayInfo must run for a position before any getter or title method returns data
 * for it; until then, or after removal, getters return null and titles return an empty string.
 * Each stored day first passes through findCalendarInBp, which may replace its time zone with the
 * one recorded in the paired watch's sync data. The week, month and year calendars are then cloned
 * from that adjusted calendar. All state lives in one shared companion map.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import android.util.Log

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.utils.Tag

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class ContentDate
private constructor() {
    // Each calendar is a separate clone, so moving one never shifts the others. The builders
    // change only date fields, so every calendar keeps the time of day of the calendar it was
    // cloned from.
    data class MyDate(
            val midnightCurrentDay: Calendar,
            val midnightFirstDayoOfWeek: Calendar,
            val midnightEndDayOfWeek: Calendar,
            val midnightFirstDayOfMonth: Calendar,
            val midnightFirstDayOfYear: Calendar,
            val weekDays : List<Long>
    )
    companion object {

        /**
         * Keyed by the caller's position; adding again under an existing key replaces the earlier
         * entry.
         */
        private val contentDateMutableMap: MutableMap<Int, MyDate> = mutableMapOf()

        val instance: ContentDate by lazy {
            ContentDate()
        }
        private val TAG = Tag.HEADER + ContentDate::class.java.simpleName

        @JvmStatic
        fun getMidnightCurrentDay(pos: Int): Calendar? = contentDateMutableMap[pos]?.midnightCurrentDay

        @JvmStatic
        fun getMidnightFirstDayOfWeek(pos: Int): Calendar? = contentDateMutableMap[pos]?.midnightFirstDayoOfWeek

        @JvmStatic
        fun getMidnightEndDayOfWeek(pos: Int): Calendar? = contentDateMutableMap[pos]?.midnightEndDayOfWeek

        @JvmStatic
        fun getMidnightFirstDayOfMonth(pos: Int): Calendar? = contentDateMutableMap[pos]?.midnightFirstDayOfMonth

        @JvmStatic
        fun getMidnightFirstDayOfYear(pos: Int): Calendar?  = contentDateMutableMap[pos]?.midnightFirstDayOfYear

        @JvmStatic
        fun getWeekDays(pos: Int) : List<Long>? = contentDateMutableMap[pos]?.weekDays

        @JvmStatic
        fun getDayTitle(pos: Int): String {
            return if (contentDateMutableMap[pos]?.midnightCurrentDay != null) {
                Log.d(TAG, "getDayTitle Not Empty pos: ${pos}")
                // The formatter uses the default locale and the JVM default zone, not the zone
                // stored on the calendar, so the weekday name and date follow the device settings.
                SimpleDateFormat("yyyy/MM/dd EEE", Locale.getDefault()).format(contentDateMutableMap[pos]?.midnightCurrentDay?.time)
            } else {
                Log.d(TAG, "getDayTitle Empty pos: ${pos}")
                ""
            }
        }


        @JvmStatic
        fun getWeekTitle(pos: Int): String {
            // Both ends of the week must be present, otherwise the title is an empty string rather
            // than a half-filled range.
            return if (contentDateMutableMap[pos]?.midnightFirstDayoOfWeek != null && contentDateMutableMap[pos]?.midnightEndDayOfWeek != null) {
                StringBuilder().append(SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(contentDateMutableMap[pos]?.midnightFirstDayoOfWeek?.time)).append(" ~ ")
                        .append(SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(contentDateMutableMap[pos]?.midnightEndDayOfWeek?.time))
                        .toString()
            } else ""
        }

        @JvmStatic
        fun getMonthTitle(pos: Int): String {
            // Uses the stored day rather than the first of the month; both fall in the same month,
            // so the text is the same.
            return if (contentDateMutableMap[pos]?.midnightCurrentDay != null) {
                SimpleDateFormat("MMMM, yyyy", Locale.getDefault()).format(contentDateMutableMap[pos]?.midnightCurrentDay?.time)
            } else ""
        }

        @JvmStatic
        fun getYearTitle(pos: Int): String {
            return if (contentDateMutableMap[pos]?.midnightCurrentDay != null) {
                SimpleDateFormat("yyyy", Locale.getDefault()).format(contentDateMutableMap[pos]?.midnightCurrentDay?.time)
            } else ""
        }

        @JvmStatic
        fun addContentDayInfo(pos : Int, currentDay: Calendar) {
            val calendar = findCalendarInBp(currentDay)
            // Every derived calendar is built from the zone-adjusted calendar, so its week, month
            // and year boundaries are computed in that zone.
            contentDateMutableMap[pos] = MyDate(calendar, buildMidnightFirstDayOfWeek(calendar), buildMidnightEndDayOfWeek(calendar),
                    buildMidnightFirstDayOfMonth(calendar), buildMidnightFirstDayOfYear(calendar),
                    buildMidnightWeekTime(calendar))
        }

        @JvmStatic
        fun removeContentDayInfo(pos : Int) {
            contentDateMutableMap.remove(pos)
        }

        @JvmStatic
        fun removeAllDaysInfo() {
            contentDateMutableMap.clear()
        }


        private fun buildMidnightFirstDayOfWeek(day: Calendar): Calendar {
            return (day.clone() as Calendar).apply {
                set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
                Log.d(TAG, "FirstDayOfWeek: ${day.time}")
            }
        }

        private fun buildMidnightEndDayOfWeek(day: Calendar): Calendar {
            // With Sunday as the first day of the week and a Wednesday as input, the clone moves
            // back three days to Sunday, then forward six days to Saturday.
            return (day.clone() as Calendar).apply {
                set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
                add(Calendar.DAY_OF_WEEK, 6)
                Log.d(TAG, "EndDayOfWeek: ${time}")
            }
        }

        private fun buildMidnightFirstDayOfMonth(day: Calendar): Calendar {

            return (day.clone() as Calendar).apply {
                set(Calendar.DATE, 1)
                Log.d(TAG, "FirstDayOfMonth: ${time}")
            }
        }

        private fun buildMidnightFirstDayOfYear(day: Calendar): Calendar {

            return (day.clone() as Calendar).apply {
                set(Calendar.DAY_OF_YEAR, 1)
                Log.d(TAG, "FirstDayOfYear 1: ${time}")
            }
        }

        private fun buildMidnightWeekTime(day: Calendar): MutableList<Long> {
            // first day of this week, advanced one day per iteration
            val midnightFirstDayOfWeek: Calendar = buildMidnightFirstDayOfWeek(day)
            val daysInWeek = mutableListOf<Long>()

            // Produces seven entries, from the first day of the week through six days later. Each
            // entry runs its own sync-data lookup, so one addContentDayInfo call queries the
            // repository eight times.
            for (i in 0..6) {
                daysInWeek += findCalendarInBp(midnightFirstDayOfWeek).timeInMillis
                midnightFirstDayOfWeek.add(Calendar.DATE, 1)
                Log.d(TAG,"getMidnightCurrentWeekTime 2: ${midnightFirstDayOfWeek.time}")
            }
            return daysInWeek
        }

        private fun findCalendarInBp(day: Calendar): Calendar {
            var calendar = day.clone() as Calendar
            // The formatter gets the calendar's own zone so the key matches the calendar's local
            // date. The yyyyMMdd text is later read as a number, as the repository query expects.
            val syncDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).apply { timeZone = calendar.timeZone }.format(calendar.time)
            Log.d(TAG, "syncDate = $syncDate")
            val userConfigs = UserConfigs.getInstance()
            val mDailyDataRepository = DailyDataRepository(MainApplication.applicationContext())
            val syncDateData = mDailyDataRepository.querySyncDateDataByTime(userConfigs.pairedWatchSerialNumber
                    , syncDate.toLong())
            // Only the first returned record is used, and the zone changes only when that record
            // holds a non-empty ID. TimeZone.getTimeZone falls back to GMT for an ID it does not
            // recognise.
            if (syncDateData?.get(0)?.timeZone != null && syncDateData[0].timeZone.isNotEmpty()) {
                calendar.timeZone = TimeZone.getTimeZone(syncDateData[0].timeZone)
            }
            return calendar
        }
    }
}
