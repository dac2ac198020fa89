/*
 * Holds fixed GATT UUIDs for the heart-rate, device-information and battery services, and for two
 * device-specific services with their command, response, firmware, ack and log characteristics.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import java.util.UUID

object GattAttributes {
    private val attributes = HashMap<String, String>()
    /**
     * The next eight UUIDs use the Bluetooth base-UUID form for 16-bit SIG numbers: 0x180D Heart
     * Rate, 0x2A37 Heart Rate Measurement, 0x2902 Client Characteristic Configuration, 0x180A
     * Device Information, 0x2A25 Serial Number String, 0x2A26 Firmware Revision String, 0x180F
     * Battery and 0x2A19 Battery Level.
     */
    var UUID_HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")
    var UUID_HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")
    var UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    val UUID_DEVICE_INFORMATION_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
    val UUID_SERIAL_NUMBER_CHAR_UUID = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb")
    val UUID_FIRMWARE_REVISION_CHAR_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")
    val UUID_BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
    val UUID_BATTERY_LEVEL_CHAR_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
    /**
     * Each device-specific group shares one 128-bit UUID and varies only in its first eight hex
     * digits.
     */
    val UUID_DFU_SERVICE_UUID = UUID.fromString("cb6daaaa-351f-7dbb-fc4e-a23bcce70038")
    val UUID_DFU_COMMAND_CHAR_UUID = UUID.fromString("cb6dbbbb-351f-7dbb-fc4e-a23bcce70038")
    val UUID_DFU_RESPONSE_CHAR_UUID = UUID.fromString("cb6dcccc-351f-7dbb-fc4e-a23bcce70038")
    val UUID_DFU_FIRMWARE_CHAR_UUID = UUID.fromString("cb6ddddd-351f-7dbb-fc4e-a23bcce70038")
    val UUID_VIOLET_SERVICE_UUID = UUID.fromString("d2b91111-51c2-1aa4-2741-7ab9cfa2afbf")
    val UUID_VIOLET_COMMAND_CHAR_UUID = UUID.fromString("d2b92222-51c2-1aa4-2741-7ab9cfa2afbf")
    val UUID_VIOLET_ACK_CHAR_UUID = UUID.fromString("d2b93333-51c2-1aa4-2741-7ab9cfa2afbf")
    val UUID_VIOLET_LOG_CHAR_UUID = UUID.fromString("d2b94444-51c2-1aa4-2741-7ab9cfa2afbf")
}
