/*
 * Holds one world clock entry: its time text, city, time zone text and minutes, a selection flag
 * and the city id.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter

class ClockItem(idIn: Int, time: String, city: String, timezone: String, timezoneMinutes: Int, isSelect: Boolean, cityId: String) {
    var id: Int = idIn
    var timeText: String = time
    var cityText: String = city
    var timezoneText: String = timezone
    var timezoneMinutes: Int = timezoneMinutes
    var isSelect: Boolean = isSelect
    var cityId: String = cityId
}
