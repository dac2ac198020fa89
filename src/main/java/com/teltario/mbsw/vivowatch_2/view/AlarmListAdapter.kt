/*
 * Backs a ListView of alarms. getView inflates a new row or recycles an old one, and caches the
 * ViewHolder in the view's tag. It then hands the holder the item, its position and the
 * AlarmClockListener, so row actions reach the owner. The list starts with eight default items,
 * and updateList replaces it wholesale and triggers a redraw.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.viewmodel.AlarmItem

class AlarmListAdapter(private val changeListener: AlarmClockListener) : BaseAdapter() {
    private val TAG = Tag.HEADER + AlarmListAdapter::class.java.simpleName
    /**
     * Eight default entries give the list rows before updateList supplies real data.
     */
    private var alarmList: ArrayList<AlarmItem> = arrayListOf(
        AlarmItem("480"),
        AlarmItem("480"),
        AlarmItem("480"),
        AlarmItem("480"),
        AlarmItem("480"),
        AlarmItem("480"),
        AlarmItem("480"),
        AlarmItem("480")
    )

    override fun getItem(position: Int): Any {
        return alarmList.get(position)
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0
    }

    override fun getCount(): Int {
        return alarmList.size
    }

    fun updateList(list: ArrayList<AlarmItem>) {
        // The caller's list is kept by reference, and getList hands the same instance back.
        this.alarmList = list
        notifyDataSetChanged()
    }

    fun getList(): ArrayList<AlarmItem> {
        return this.alarmList
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        val context: Context? = parent?.context
        if (convertView == null) {
            if (parent == null) Log.d(TAG, "parent is null.")
            view = LayoutInflater.from(context)
                .inflate(R.layout.alarm_list_item_v3, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }
        holder.setUI(context!!, getItem(position) as AlarmItem, position, changeListener);
        return view
    }
}
