package com.teltario.mbsw.vivowatch_2.kotlin

import com.google.gson.annotations.SerializedName

/**
 * The firmware info file on the download server: the newest MCU, BLE and EPO files, parsed by Gson.
 */
data class CloudFirmwareInfo(
        @SerializedName("MCU")
        val mcu: Firmware,
        @SerializedName("BLE")
        val ble: Firmware,
        @SerializedName("EPO")
        val epo: Firmware
)
