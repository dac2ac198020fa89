/*
 * Data-binding adapters that let layouts bind device objects straight to text and image views. The
 * primary-device adapters read the name, serial, image and firmware flag from PrimaryDeviceItem.
 * The others map a DeviceItem's model to a name string and an image. Both status adapters check
 * the default Bluetooth adapter first, so a disabled radio always shows the Bluetooth-disabled
 * text.
 */
@file:JvmName("BindingAdapterKt")

package com.teltario.mbsw.vivowatch_2.view

import android.bluetooth.BluetoothAdapter
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.model.DeviceItem
import com.teltario.mbsw.vivowatch_2.model.DeviceModel
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.viewmodel.PrimaryDeviceItem

@BindingAdapter("primaryDeviceSN")
fun TextView.setTextByDeviceSN(primaryDeviceItem: PrimaryDeviceItem) {
    text = "SN: ${primaryDeviceItem.serialNumber}"
}

@BindingAdapter("primaryDeviceName")
fun TextView.setTextByDeviceName(primaryDeviceItem: PrimaryDeviceItem) {
    setText(primaryDeviceItem.name)
}

@BindingAdapter("primaryDeviceImage")
fun ImageView.setImageResourceByDevice(primaryDeviceItem: PrimaryDeviceItem) {
    setImageResource(primaryDeviceItem.image)
}

@BindingAdapter("primaryDeviceStatus")
fun TextView.setColorByDevice(primaryDeviceItem: PrimaryDeviceItem) {
    val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    // When Bluetooth is off, the text colour is not changed, so it keeps its previous colour.
    if (bluetoothAdapter.isEnabled) {
        if (primaryDeviceItem.isConnect) {
            Log.d(TAG, "set connect")
            setTextColor(Color.parseColor("#FF78ff9d"))
            setText(R.string.conn_state_connected)
        }
        else {
            Log.d(TAG, "set disconnect")
            setTextColor(Color.parseColor("#FFff6d6d"))
            setText(R.string.conn_state_disconnected)
        }
    }
    else {
        setText(R.string.bluetooth_state_disable)
    }
}

@BindingAdapter("isNewFW")
fun ImageView.setVisiblityByFw(primaryDeviceItem: PrimaryDeviceItem) {
    // GONE rather than INVISIBLE, so the icon takes no space when isNewFW is false.
    visibility = if (primaryDeviceItem.isNewFW) View.VISIBLE else View.GONE
}

@BindingAdapter("deviceSN")
fun TextView.setDeviceSN(device: DeviceItem) {
    text = "SN: ${device.serialNumber}"
}

@BindingAdapter("deviceName")
fun TextView.setDeviceName(device: DeviceItem) {
    when (device.model) {
        DeviceModel.VIVOWATCH_SP.model -> setText(R.string.device_details_name_sp)
        // BP and any unknown model share the same name string.
        DeviceModel.VIVOWATCH_BP.model -> setText(R.string.device_details_name)
        else -> setText(R.string.device_details_name)
    }
}

@BindingAdapter("deviceStatus")
fun TextView.setDeviceStatus(device: DeviceItem) {
    val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    // This adapter never shows a connected state, only disconnected or Bluetooth disabled.
    if (bluetoothAdapter.isEnabled) setText(R.string.conn_state_disconnected)
    else setText(R.string.bluetooth_state_disable)
}

@BindingAdapter("deviceImage")
fun ImageView.setImageResourceByDevice(device: DeviceItem) {
    // Unknown models fall back to the SP image.
    when (device.model) {
        DeviceModel.VIVOWATCH_SP.model -> setImageResource(R.drawable.asus_vivowatch_ic_watch_sp_unknown)
        DeviceModel.VIVOWATCH_BP.model -> setImageResource(R.drawable.asus_vivowatch_ic_watch_bp_unknown)
        else -> setImageResource(R.drawable.asus_vivowatch_ic_watch_sp_unknown)
    }
}

/**
 * Shared by the log calls above; its name comes from the BindingAdapter annotation class, not from
 * this file.
 */
private val TAG = Tag.HEADER + BindingAdapter::class.java.simpleName
