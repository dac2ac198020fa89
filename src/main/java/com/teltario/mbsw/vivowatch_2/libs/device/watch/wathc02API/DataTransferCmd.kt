/*
 * Builds the byte frames for a multi-step firmware transfer to a watch and sends them over BLE.
 * The Builder's init picks a layout from the ID, fills a header byte and fields, and then writes a
 * trailing checksum. DataTransferCmd takes the finished id and cmd from its Builder. execute()
 * writes the frame through the shared BleTransfer singleton and suspends until a reply arrives
 * whose first byte matches the header. It then judges success from that reply's second byte, while
 * executeIgnoreAck() writes without waiting.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.teltario.mbsw.vivowatch_2.kotlin.BleTransferCallback
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer
import com.teltario.mbsw.vivowatch_2.libs.extensions.getCRC32Value
import com.teltario.mbsw.vivowatch_2.libs.extensions.isFail
import com.teltario.mbsw.vivowatch_2.libs.extensions.toHexString
import com.teltario.mbsw.vivowatch_2.libs.extensions.toLittleEndian
import com.teltario.mbsw.vivowatch_2.utils.Tag
import java.util.zip.CRC32
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The constructor is private, so instances come only from Builder.get(), which reads the builder's
 * cmd as it stands.
 */
class DataTransferCmd private constructor(builder: Builder) {
    private val TAG = Tag.HEADER + DataTransferCmd::class.java.simpleName

    val id: ID = builder.id
    val cmd: ByteArray = builder.cmd

    /**
     * hex is the frame's header byte and size its fixed length. STEP4_1 has size 0 because its
     * frame length follows the chunk. STEP1/STEP6 share 0x58 and STEP3/STEP5 share 0x53, so they
     * differ only in their payload byte.
     */
    enum class ID(val hex: Byte, val size: Int) {
        STEP1_SPEED_UP(0x58, 3),
        STEP2_FIRMWARE_INFO(0x49, 15),
        STEP3_TRANSMIT_START(0x53, 3),
        STEP4_1_TRANSMIT_DATA(0x46, 0),
        STEP4_2_TRANSMIT_DATA_CRC(0x43, 14),
        STEP5_TRANSMIT_END(0x53, 3),
        STEP6_SPEED_DOWN(0x58, 3),
        STEP7_TRIGGER_UPDATE(0x54, 4)
    }

    companion object {
        fun build(id: ID) = Builder(id)

        fun build(id: ID, data: ByteArray) = Builder(id, data)

        /**
         * The one- and two-argument overloads leave offset at the Builder default of 0.
         */
        fun build(id: ID, data: ByteArray, offset: Int) = Builder(id, data, offset)
    }

    class Builder(@get:JvmName("getID") val id: ID, val data: ByteArray? = null, val offset: Int? = 0) {
        private val TAG = Tag.HEADER + DataTransferCmd::class.java.simpleName
        /**
         * This is only assigned when the ID's inputs are present. If STEP2 gets null data, or
         * STEP4_x gets null data or offset, cmd stays unset and get() throws
         * UninitializedPropertyAccessException.
         */
        lateinit var cmd: ByteArray
            private set

        init {
            when (id) {
                ID.STEP1_SPEED_UP -> {
                    cmd = ByteArray(id.size)
                    cmd[0] = id.hex
                    cmd[1] = 0x01
                    // The checksum covers every byte before the last, so it must be written after
                    // all fields. For example, 0x58+0x01 = 0x59 and 0x100-0x59 = 0xA7, giving the
                    // frame 58 01 A7, whose bytes sum to 0 mod 256.
                    cmd[2] = checkSum(cmd)
                }
                ID.STEP2_FIRMWARE_INFO -> {
                    if (data != null) {
                        cmd = ByteArray(id.size)
                        cmd[0] = id.hex
                        cmd[1] = 0x10
                        cmd[2] = 0x65
                        cmd[3] = 0x00
                        cmd[4] = 0x00
                        // Bytes 3–5 stay zero.
                        cmd[5] = 0x00

                        val size = data.size.toLong()
                        // The image length goes into bytes 6–9, low byte first: 70000 = 0x00011170
                        // is written as 70 11 01 00.
                        cmd[6] = (size and 0xFF).toByte()
                        cmd[7] = ((size shr 8) and 0xFF).toByte()
                        cmd[8] = ((size shr 16) and 0xFF).toByte()
                        cmd[9] = ((size shr 24) and 0xFF).toByte()

                        // This is the CRC32 of the whole image, stored low byte first in bytes
                        // 10–13.
                        val checksum = CRC32().run {
                            update(data)
                            value
                        }
                        cmd[10] = (checksum and 0xFF).toByte()
                        cmd[11] = ((checksum shr 8) and 0xFF).toByte()
                        cmd[12] = ((checksum shr 16) and 0xFF).toByte()
                        cmd[13] = ((checksum shr 24) and 0xFF).toByte()

                        cmd[14] = checkSum(cmd)
                    }
                }
                ID.STEP3_TRANSMIT_START -> {
                    cmd = ByteArray(id.size)
                    cmd[0] = id.hex
                    cmd[1] = 0x01
                    cmd[2] = checkSum(cmd)
                }
                ID.STEP4_1_TRANSMIT_DATA -> {
                    if (data != null && offset != null) {
                        // The frame is the offset's little-endian bytes followed by the raw chunk,
                        // with no header byte and no checksum.
                        this.cmd = offset.toLittleEndian + data
                    }
                }
                ID.STEP4_2_TRANSMIT_DATA_CRC -> {
                    if (data != null && offset != null) {
                        cmd = ByteArray(ID.STEP4_2_TRANSMIT_DATA_CRC.size)
                        cmd[0] = ID.STEP4_2_TRANSMIT_DATA_CRC.hex
                        // Only the first four bytes of the offset's little-endian form are copied
                        // into bytes 1–4.
                        offset.toLittleEndian.also { offset ->
                            cmd[1] = offset[0]
                            cmd[2] = offset[1]
                            cmd[3] = offset[2]
                            cmd[4] = offset[3]
                        }
                        data.size.toLittleEndian.also { size ->
                            cmd[5] = size[0]
                            cmd[6] = size[1]
                            cmd[7] = size[2]
                            cmd[8] = size[3]
                        }
                        data.getCRC32Value().toLittleEndian.also { crc ->
                            cmd[9] = crc[0]
                            cmd[10] = crc[1]
                            cmd[11] = crc[2]
                            cmd[12] = crc[3]
                        }
                        // The last byte comes from Watch02BleAPI.getCheckSum, not from this
                        // builder's checkSum.
                        cmd[13] = Watch02BleAPI.getCheckSum(cmd)
                    }
                }
                ID.STEP5_TRANSMIT_END -> {
                    cmd = ByteArray(id.size)
                    cmd[0] = id.hex
                    cmd[1] = 0x02
                    cmd[2] = checkSum(cmd)
                }
                ID.STEP6_SPEED_DOWN -> {
                    cmd = ByteArray(id.size)
                    cmd[0] = id.hex
                    cmd[1] = 0x00
                    cmd[2] = checkSum(cmd)
                }
                ID.STEP7_TRIGGER_UPDATE -> {
                    cmd = ByteArray(id.size)
                    cmd[0] = id.hex
                    cmd[1] = 0x10
                    cmd[2] = 0x01
                    cmd[3] = checkSum(cmd)
                }
                else -> {
                    Log.e(TAG, "Initialize data of unknown command ID.")
                }
            }
        }

        fun get() = DataTransferCmd(this)

        // Two's complement of the byte sum of every byte except the last one.
        private fun checkSum(cmdByteArray: ByteArray): Byte {
            // The Byte sum wraps mod 256 at each step.
            var sum: Byte = 0
            for (i in 0 until cmdByteArray.size - 1) {
                sum = (sum + cmdByteArray[i]).toByte()
            }
            Log.d(TAG, "checksum:" + String.format("%02X", sum))
            // A negative Byte still gives the mod-256 complement. For example, -89 (0xA7) gives
            // 256+89 = 345, which becomes 0x59.
            return (0xFF + 1 - sum).toByte()
        }
    }

    /**
     * @return true if success.
     */
    suspend fun execute(): Boolean {
        Log.d(TAG, "[Command] ID:${id.name} \n[Command] data: ${cmd.toHexString()}")
        // The coroutine resumes with the first of three outcomes: a matching notification,
        // onReadWriteFailed, or a failing writeTransfer result. The last two give null. The
        // isActive checks stop any later outcome from resuming it twice.
        val characteristic = suspendCancellableCoroutine<BluetoothGattCharacteristic?> { continuation ->
            BleTransfer.getInstance().writeTransfer(id, cmd, object : BleTransferCallback {
                override fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic, status: Int) {}

                override fun onCharacteristicWrite(characteristic: BluetoothGattCharacteristic?, status: Int) {
                    Log.d(TAG, "onCharacteristicWrite: ${characteristic?.value?.toHexString()}")
                }

                override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
                    Log.d(TAG, "onCharacteristicChanged: ${characteristic.value.toHexString()}")
                    val ack = characteristic.value
                    // Notifications for other headers are skipped, and the coroutine keeps waiting
                    // for the matching one.
                    if (ack[0] != id.hex) {
                        Log.d(TAG, "Miss ack! ack[0]:${ack[0]}, cmd[0]:${id.hex}, waiting correct ack.")
                        return
                    }
                    if (continuation.isActive) continuation.resume(characteristic)
                }

                override fun onReadWriteFailed() {
                    if (continuation.isActive) continuation.resume(null)
                }
            }).run {
                if (this.isFail && continuation.isActive) {
                    Log.e(TAG, "write.isFail().")
                    continuation.resume(null)
                }
            }
            // On cancellation the listener is dropped so it does not handle replies meant for a
            // later command.
            continuation.invokeOnCancellation { BleTransfer.getInstance().removeDataTransListener() }
        }
        // This runs after every resume, success or not, so the next command starts with no stale
        // listener.
        BleTransfer.getInstance().removeDataTransListener()
        return handleAck(characteristic)
    }

    fun executeIgnoreAck() {
        // Passing a null callback means no reply is awaited and the write result is discarded.
        BleTransfer.getInstance().writeTransfer(id, cmd, null)
    }

    /**
     * @return true if success.
     */
    private fun handleAck(ack: BluetoothGattCharacteristic?): Boolean {
        Log.d(TAG, "Get ack:" + ack?.value?.toHexString())
        if (ack == null) return false
        val data = ack.value
        // A reply of fewer than 3 bytes counts as failure. Otherwise success depends only on byte
        // 1 matching DeviceACK.SUCCESS.code.
        if (data.size < 3) return false
        return data[1] == DeviceACK.SUCCESS.code
    }
}
