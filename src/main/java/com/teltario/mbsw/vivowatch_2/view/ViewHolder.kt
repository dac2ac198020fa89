/*
 * Binds one alarm row: it writes the alarm's time and days into the row, builds spoken
 * descriptions, wires the enable switch and the row tap to an AlarmClockListener, and sets a
 * background that alternates by position. The holder keeps its views found once at construction,
 * and setUI is called again with fresh data each time the row is reused.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.content.Context
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.viewmodel.AlarmItem

class ViewHolder(view: View) {
    var tvTime: TextView = view.findViewById(R.id.tv_time)
    var tvDay: TextView = view.findViewById(R.id.tv_day)
    var dayTimeLayout: View = view.findViewById(R.id.ll_text)
    var switchAlarm: Switch = view.findViewById(R.id.switch_alarm)
    var clAlarmItem: ConstraintLayout = view.findViewById(R.id.cl_alarm_item)
    var vBackground: View = view.findViewById(R.id.v_background)

    fun setUI(
        context: Context,
        alarm: AlarmItem,
        position: Int,
        changeListener: AlarmClockListener
    ) {
        tvTime.text = alarm.time
        // With no days, the label is hidden and cleared, so the description built below
        // contributes no day text.
        if (alarm.days.isEmpty()) {
            tvDay.visibility = View.GONE
            tvDay.text = ""
        } else {
            tvDay.visibility = View.VISIBLE
            tvDay.text = alarm.textOfDays
        }

        // tvDay's text is read after the branch above, so the description holds the day text or
        // nothing.
        dayTimeLayout.contentDescription = context.getString(R.string.alarm_time_description) +
                alarm.time + tvDay.text.toString() + context.getString(R.string.button_description)

        val status = if (alarm.enable) {
            context.getString(R.string.switch_on_description)
        } else {
            context.getString(R.string.switch_off_description)
        }

        // The old listener is removed before isChecked is set; otherwise a reused row would report
        // the programmatic change through onAlarmEnable, possibly for a different alarm.
        switchAlarm.setOnCheckedChangeListener(null)
        switchAlarm.isChecked = alarm.enable
        // The switch updates the alarm object in place and then passes it, with this row's
        // position, to the listener.
        switchAlarm.setOnCheckedChangeListener { _, isChecked ->
            alarm.enable = isChecked
            changeListener.onAlarmEnable(position, alarm)
        }
        switchAlarm.contentDescription =
            context.getString(R.string.alarm_switch_description) + status
        clAlarmItem.setOnClickListener {
            changeListener.onAlarmEditor(position, alarm)
        }

        // Even positions get the gray background and odd ones the dark gray; for example, position
        // 3 is dark.
        if (position % 2 == 0) {
            vBackground.setBackgroundResource(R.drawable.bg_alarm_item_gray)
        } else {
            vBackground.setBackgroundResource(R.drawable.bg_alarm_item_gray_dark)
        }
    }
}
