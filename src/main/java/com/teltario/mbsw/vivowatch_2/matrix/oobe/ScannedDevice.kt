/*
 * Holds a Bluetooth scan hit as a device and its signal strength. Equality and hashing use only
 * the device address, so collections keep one entry per device whatever its RSSI, and sorting puts
 * the strongest signal first.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe

import android.bluetooth.BluetoothDevice

data class ScannedDevice(val device: BluetoothDevice, val rssi: Int) : Comparable<ScannedDevice>{
    override fun hashCode(): Int {
        return device.address.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return if (other is ScannedDevice) { device.address == other.device.address } else false
    }

    override fun compareTo(other: ScannedDevice): Int {
        // The operands are reversed to give descending order, so an rssi of -40 sorts before -70.
        // Equal RSSI values fall back to address order.
        val byRssi = other.rssi.compareTo(this.rssi)
        return if (byRssi != 0) byRssi else device.address.compareTo(other.device.address)
    }
}
