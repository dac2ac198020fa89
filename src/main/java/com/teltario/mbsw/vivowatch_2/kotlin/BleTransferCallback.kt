package com.teltario.mbsw.vivowatch_2.kotlin

import android.bluetooth.BluetoothGattCharacteristic

/**
 * GATT results that BleService hands on to the command layer (Watch02BleAPI) and the DFU layer
 * (BleTransfer).
 */
interface BleTransferCallback {
    fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic, status: Int)

    fun onCharacteristicWrite(characteristic: BluetoothGattCharacteristic?, status: Int)

    fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic)

    /**
     * A read or write got no reply in time, or the link went down while waiting.
     */
    fun onReadWriteFailed()
}
