/*
 * Shows world-clock entries as list rows. Each row offers either a radio button, for choosing the
 * one clock sent to the paired watch, or a delete button. getView binds each row from clockList
 * and keeps the chosen row's position in the shared index field. It also attaches listeners that
 * confirm a choice in a dialog, queue a watch command and update the stored selection through
 * WorldClockViewModel. setList swaps the list contents and resets index. setIsSelectFunction only
 * stores the mode flag, so a new mode shows when rows are next bound.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue
import com.teltario.mbsw.vivowatch_2.libs.viewModel.WorldClockViewModel
import com.teltario.mbsw.vivowatch_2.utils.Tag

internal class ClockRadioAdapter(
                                 context: Context,
                                 var activity: Activity,
                                 var clockList: ArrayList<ClockItem>) : BaseAdapter() {

    val TAG = Tag.HEADER + ClockRadioAdapter::class.java.simpleName

    /**
     * Caches a row's child views and is kept in the row view's tag, so a recycled row skips the
     * findViewById lookups.
     */
    private class RadioViewHolder {
        var clockLayout: ConstraintLayout? = null
        var clockTime: TextView? = null
        var locationText: TextView? = null
        var timezoneText: TextView? = null
        var selectBtn: AppCompatRadioButton? = null
        var deleteBtn: ImageView? = null
    }

    private val inflater: LayoutInflater
    /**
     * Reassigned on every getView call, so it only points at the row currently being bound.
     */
    private var holder: RadioViewHolder? = null
    /**
     * Position of the checked row, or -1 for none; it is set by a confirmed choice or by binding
     * an item whose isSelect is true, and it is cleared by delete and setList.
     */
    var index = -1
    private var isSelectFunction = true
    val viewModel = WorldClockViewModel(activity.application)

    private val mContext: Context?

    init {
        inflater = LayoutInflater.from(activity)
        mContext = context
    }

    override fun getCount(): Int {
        return clockList.size
    }

    /**
     * No item object or stable id is exposed; rows are read from clockList by position.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // Used only for a freshly inflated row; a recycled row swaps in the holder from its tag
        // below.
        holder = RadioViewHolder()
        var view = convertView

        if (convertView == null) {
            view = inflater.inflate(R.layout.item_clock, null)

            holder!!.clockLayout = view.findViewById<View>(R.id.item_clock) as ConstraintLayout
            holder!!.clockTime = view.findViewById<View>(R.id.clock_text_view) as TextView
            holder!!.locationText = view.findViewById<View>(R.id.location_text_view) as TextView
            holder!!.timezoneText = view.findViewById<View>(R.id.timezone_text_view) as TextView
            holder!!.selectBtn = view.findViewById<View>(R.id.radioButton) as AppCompatRadioButton
            holder!!.deleteBtn = view.findViewById<View>(R.id.deleteButton) as ImageView

            view.tag = holder
        } else {
            holder = convertView.tag as RadioViewHolder
        }

        // Rows alternate backgrounds: positions 0, 2, 4 get clock_background and 1, 3, 5 get
        // clock_dark_background.
        if (position % 2 == 0) {
            view!!.setBackgroundResource(R.drawable.clock_background)
        } else {
            view!!.setBackgroundResource(R.drawable.clock_dark_background)
        }

        // Select mode shows only the radio button and delete mode only the delete icon, so a row
        // never shows both.
        if (isSelectFunction) {
            holder!!.selectBtn!!.visibility = View.VISIBLE
            holder!!.deleteBtn!!.visibility = View.GONE
        }
        else {
            holder!!.selectBtn!!.visibility = View.GONE
            holder!!.deleteBtn!!.visibility = View.VISIBLE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The state sets pair in order with colors: an unchecked button is tinted
            // timezone_gray and a checked one check_done_color.
            val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
            val colors = intArrayOf(MainApplication.applicationContext().resources.getColor(R.color.timezone_gray), MainApplication.applicationContext().resources.getColor(R.color.check_done_color))
            val colorStateList = ColorStateList(states, colors)

            holder!!.selectBtn!!.buttonTintList = colorStateList;
        }

        holder!!.clockTime!!.setText(clockList.get(position).timeText)
        holder!!.locationText!!.text = clockList.get(position).cityText
        holder!!.timezoneText!!.text = clockList.get(position).timezoneText
        // Disabled here and re-enabled at the end of binding only for the selected row.
        holder!!.clockLayout!!.setEnabled(false)

        // Setting a new listener replaces the one left on a recycled row, so the captured position
        // always matches this binding.
        holder!!.selectBtn!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isCheck: Boolean) {
                // Only checking an item that is not already stored as selected opens the dialog;
                // unchecking, including the reset done by Cancel, does nothing.
                if (isCheck && !clockList.get(position).isSelect) {
                    Log.d(TAG, "isCheck " + clockList.get(position).cityText)
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage(activity.getString(R.string.confirm_world_clock_message))
                            .setPositiveButton(R.string.button_ok,
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(di: DialogInterface?, i: Int) {
                                            // Marks this row as chosen right away, before the
                                            // stored flags are updated.
                                            index = position

                                            // Prefer the city id when one is set
                                            val selectCity = clockList[position].cityText
                                            val cityName = if (clockList[position].cityId != "") clockList[position].cityId
                                            else selectCity

                                            var params = Bundle()
                                            // The watch receives the display city text and the
                                            // offset in minutes, while the database update below
                                            // uses cityName.
                                            params.putInt("timezone_minutes", clockList[position].timezoneMinutes)
                                            params.putString("city_name", clockList[position].cityText)
                                            CommandQueue.getInstance().add(CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_WORLD_CLOCK, params))

                                            // All isSelect flags for the paired watch are cleared
                                            // before this city is set, so at most one city per
                                            // watch serial stays selected; the set waits for the clear.
                                            viewModel.updateAllIsSelectColumnToFalse(UserConfigs.getInstance().pairedWatchSerialNumber).invokeOnCompletion {
                                                // isCheck is always true on this path, so the chosen
                                                // city is stored as selected.
                                                viewModel.updateIsSelectColumn(UserConfigs.getInstance().pairedWatchSerialNumber, cityName, isCheck)
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.button_cancel,
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(di: DialogInterface?, i: Int) {
                                            // Cancel and dismissing the dialog both uncheck the
                                            // radio, so it does not stay checked without a stored
                                            // selection.
                                            button!!.setChecked(false)
                                        }
                                    })
                            .setOnCancelListener(object : DialogInterface.OnCancelListener {
                                override fun onCancel(di: DialogInterface?) {
                                    button!!.setChecked(false)
                                }
                            }
                        )
                            .show()
                }
            }
        })

        holder!!.deleteBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Clears the chosen row, so no row keeps a selection that points at the deleted
                // entry.
                index = -1
                // Uses the same key rule as selection, cityId when set and otherwise cityText, so
                // the delete matches the stored row.
                val deleteText = if (clockList[position].cityId != "") clockList[position].cityId else clockList[position].cityText
                Log.d(TAG, "deleteText = $deleteText")
                // The watch is told to drop its world clock only when the deleted entry was the
                // selected one.
                if (clockList[position].isSelect) {
                    CommandQueue.getInstance().add(CommandMessage(CommandMessage.ActionId.BT_COMMAND_DELETE_WORLD_CLOCK))
                }

                viewModel.delete(UserConfigs.getInstance().pairedWatchSerialNumber, deleteText)
            }
        })

        // A stored selection overrides index, so whichever selected item is bound last decides the
        // checked row.
        if (clockList[position].isSelect) {
            index = position
        }

        Log.d(TAG, "clockList[position] = "+clockList[position].cityId + " " +clockList[position].cityText + " " + clockList[position].isSelect)
        // For example, with index 2 only row 2 is enabled and checked; rows 0, 1 and 3 are
        // disabled and unchecked.
        holder!!.clockLayout!!.setEnabled(index == position)
        holder!!.selectBtn!!.isChecked = (index == position)
        var radioText: String
        if (index == position) {
            radioText = mContext!!.getString(R.string.selected_description)
        } else {
            radioText = mContext!!.getString(R.string.unselected_description)
        }
        // The spoken description joins the prefix, time, city and selected or unselected text with
        // no separators.
        holder!!.clockLayout!!.contentDescription = mContext!!.getString(R.string.world_time_description) + clockList[position].timeText + clockList[position].cityText + radioText

        return view
    }

    fun setIsSelectFunction(flag: Boolean) {
        isSelectFunction = flag
    }

    /**
     * Copies into the existing list object, so the adapter keeps the list it was built with; index
     * starts over at -1 and is rebuilt from isSelect as rows bind.
     */
    fun setList(newClockList: ArrayList<ClockItem>) {
        index = -1
        clockList.clear()
        clockList.addAll(newClockList)

        notifyDataSetChanged()
    }
}
