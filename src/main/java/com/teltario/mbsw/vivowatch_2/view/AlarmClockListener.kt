/*
 * Declares the callbacks an alarm row uses to request editing or toggling an alarm.
 */
package com.teltario.mbsw.vivowatch_2.view

import com.teltario.mbsw.vivowatch_2.viewmodel.AlarmItem

interface AlarmClockListener {
    fun onAlarmEditor(position: Int, alarm: AlarmItem)
    fun onAlarmEnable(position: Int, alarm: AlarmItem)
}
