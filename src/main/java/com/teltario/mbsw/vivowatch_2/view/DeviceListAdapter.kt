/*
 * Feeds DeviceItem rows into the device RecyclerView through a ListAdapter diffed by DiffCallback.
 * Each holder binds its item through data binding and then builds its content description from the
 * bound text. Clicking a row opens DeviceDetailActivity with that item's serial number.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.databinding.DeviceListItemBinding
import com.teltario.mbsw.vivowatch_2.matrix.more.DeviceDetailActivity
import com.teltario.mbsw.vivowatch_2.model.DeviceItem

class DeviceListAdapter(private val context: Context) :
    ListAdapter<DeviceItem, RecyclerView.ViewHolder>(DiffCallback()) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always holds, because onCreateViewHolder creates only DeviceViewHolder
        // instances.
        val item = getItem(position)
        (holder as DeviceViewHolder).bind(this.context, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val binding =
            DeviceListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DeviceViewHolder(binding)
    }

    class DeviceViewHolder(private val binding: DeviceListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(context: Context, item: DeviceItem) {
            binding.deviceItem = item
            // Writes this item's values into the text views now; without it a recycled holder
            // would build its description from the previous item's text.
            binding.executePendingBindings()
            binding.deviceItemLayout.setContentDescription(
                context.getString(R.string.device_list_other_device) +
                        binding.tvDeviceName.text.toString() +
                        binding.tvPrimaryDeviceSn.text.toString() +
                        binding.primaryDeviceStatusText.text.toString() +
                        context.getString(R.string.button_description)
            )
        }

        init {
            // Set once per holder, the listener reads binding.deviceItem at click time, so it
            // follows whichever item was bound last. If no item has been bound yet, the serial
            // number extra is null.
            binding.clickListener = View.OnClickListener { view ->
                val intent = Intent()
                intent.putExtra("com.teltario.mbsw.vivowatch_2.extra.serialnumber", binding.deviceItem?.serialNumber)
                intent.setClass(view.context, DeviceDetailActivity::class.java)
                view.context.startActivity(intent)
            }
        }
    }
}
