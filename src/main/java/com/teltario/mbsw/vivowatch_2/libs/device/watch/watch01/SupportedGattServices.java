package com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01;

import java.util.UUID;

/*
 * Gatt Server of the first watch (Donut)
 *  - Donut Service: command and response characteristics
 *  - Device Information Service: serial number, firmware version
 *  - Battery Service: battery level
 *
 * The Donut service's own UUIDs are named nowhere in the tree; the values below are this build's
 * (one vendor-style base, differing in the first group, as the watch02 services do).
 */
public class SupportedGattServices {
    public static final UUID DONUT_SERVICE_UUID =
            UUID.fromString("a1d01111-0c6e-4d2b-9f1a-3b5c7d9e0f21");
    public static final UUID DONUT_CMD_CHAR_UUID =
            UUID.fromString("a1d02222-0c6e-4d2b-9f1a-3b5c7d9e0f21");
    public static final UUID DONUT_RESP_CHAR_UUID =
            UUID.fromString("a1d03333-0c6e-4d2b-9f1a-3b5c7d9e0f21");
    public static final UUID DEVICE_INFORMATION_SERVICE_UUID =
            UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_NUMBER_CHAR_UUID =
            UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_VERSION_CHAR_UUID =
            UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_SERVICE_UUID =
            UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_CHAR_UUID =
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
}
