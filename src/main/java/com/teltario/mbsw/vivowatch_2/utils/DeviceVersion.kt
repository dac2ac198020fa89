package com.teltario.mbsw.vivowatch_2.utils

/**
 * The versions a paired watch reports (MCU, boot loader, BLE, GPS, touch, font...), before it
 * has reported any.
 */
class DeviceVersion {
    companion object {
        fun getDefaultVersion(): Array<String> = Array(10) { "0" }
    }
}
