/*
 * Holds the GATT UUID constants for the device. They cover standard Bluetooth SIG services and
 * characteristics for device information and battery level, plus two custom 128-bit families.
 * Within each custom family, the members share every segment except the first, which varies by a
 * repeated hex group.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02;

import java.util.UUID;

/*
 * Gatt Server
 *  - Violet Service UUID: d2b91111-51c2-1aa4-2741-7ab9cfa2afbf
 *      - Ack Char : d2b93333-51c2-1aa4-2741-7ab9cfa2afbf
 *      - Violet Char : d2b92222-51c2-1aa4-2741-7ab9cfa2afbf
 *  - Device Information Service
 *      - Model number : 00002a24-0000-1000-8000-00805f9b34fb
 *      - S/N : 00002a25-0000-1000-8000-00805f9b34fb
 *      - Firmware UUID : 00002a26-0000-1000-8000-00805f9b34fb
 *  - Battery
 *      - Battery Persent : 00002a19-0000-1000-8000-00805f9b34fb
 *
 */
public class SupportedGattServices {
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902); writing it turns
     * notifications or indications on or off for a characteristic.
     */
    public static final UUID CLIENT_CHAR_CONFIG_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Standard 16-bit UUIDs on the Bluetooth base UUID: 0x180A is the Device Information service,
     * and 0x2A24, 0x2A25 and 0x2A26 are its model number, serial number and firmware revision
     * string characteristics.
     */
    public static final UUID DEVICE_INFORMATION_SERVICE_UUID =
            UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_ID_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_NUMBER_CHAR_UUID =
            UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION_CHAR_UUID =
            UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /**
     * 0x180F is the Battery service; its 0x2A19 Battery Level characteristic is a single
     * percentage byte.
     */
    public static final UUID BATTERY_SERVICE_UUID =
            UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_CHAR_UUID =
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * DFU family: a service plus command, response and firmware characteristics, all sharing the
     * trailing segments.
     */
    public static final UUID DFU_SERVICE_UUID =
            UUID.fromString("cb6daaaa-351f-7dbb-fc4e-a23bcce70038");
    public static final UUID DFU_COMMAND_CHAR_UUID =
            UUID.fromString("cb6dbbbb-351f-7dbb-fc4e-a23bcce70038");
    public static final UUID DFU_RESPONSE_CHAR_UUID =
            UUID.fromString("cb6dcccc-351f-7dbb-fc4e-a23bcce70038");
    public static final UUID DFU_FIRMWARE_CHAR_UUID =
            UUID.fromString("cb6ddddd-351f-7dbb-fc4e-a23bcce70038");
    /**
     * VIOLET family: a service plus command, ack and log characteristics, built the same way.
     */
    public static final UUID VIOLET_SERVICE_UUID =
            UUID.fromString("d2b91111-51c2-1aa4-2741-7ab9cfa2afbf");
    public static final UUID VIOLET_COMMAND_CHAR_UUID =
            UUID.fromString("d2b92222-51c2-1aa4-2741-7ab9cfa2afbf");
    public static final UUID VIOLET_ACK_CHAR_UUID =
            UUID.fromString("d2b93333-51c2-1aa4-2741-7ab9cfa2afbf");
    public static final UUID VIOLET_LOG_CHAR_UUID =
            UUID.fromString("d2b94444-51c2-1aa4-2741-7ab9cfa2afbf");

}
