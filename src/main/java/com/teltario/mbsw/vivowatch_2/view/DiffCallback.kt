package com.teltario.mbsw.vivowatch_2.view

import androidx.recyclerview.widget.DiffUtil
import com.teltario.mbsw.vivowatch_2.model.DeviceItem

/**
 * Rows of the device list stand for the same device when their serial numbers match; their
 * content is the same when address and model match too.
 */
class DiffCallback : DiffUtil.ItemCallback<DeviceItem>() {
    override fun areItemsTheSame(oldItem: DeviceItem, newItem: DeviceItem): Boolean =
        oldItem.serialNumber == newItem.serialNumber

    override fun areContentsTheSame(oldItem: DeviceItem, newItem: DeviceItem): Boolean =
        oldItem == newItem && oldItem.address == newItem.address && oldItem.model == newItem.model
}
