/*
 * Holds GATT descriptor UUIDs. Its one constant names the descriptor written to turn on a
 * characteristic's notifications or indications.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01;

import java.util.UUID;

public class GattAttributes {
    public static class HivivoGattDescriptors {
        /** Standard Client Characteristic Configuration descriptor. */
        public static final UUID CLIENT_CHARACTERISTIC_CONFIG =
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
}
