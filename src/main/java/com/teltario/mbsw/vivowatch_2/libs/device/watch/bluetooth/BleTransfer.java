package com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.kotlin.BleTransferCallback;
import com.teltario.mbsw.vivowatch_2.kotlin.GattAttributes;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.SupportedGattServices;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferCmd;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@Deprecated
public class BleTransfer {
    private static final String TAG = Tag.Companion.getHEADER() + BleTransfer.class.getSimpleName();
    /**
     * One shared instance, so whichever caller last calls binder() owns the GATT link and its
     * callbacks.
     */
    private static BleTransfer singleton = new BleTransfer();
    private BleTransferCallback mDataTransListener = null;
    private BluetoothGatt mGatt = null;
    /** Released by each onCharacteristicWrite, so that write() can wait for a chunk to complete. */
    private final Semaphore mWriteDone = new Semaphore(0);
    /** Whether the write that last released mWriteDone succeeded. */
    private volatile boolean mWriteOk = false;

    public static BleTransfer getInstance() {
        return singleton;
    }

    /**
     * null unbinds and clears the BleService DFU listener. Any other gatt routes DFU events to
     * onTransferEvent.
     */
    public void binder(BluetoothGatt gatt) {
        if (gatt == null) {
            mGatt = null;
            BleService.setDfuListener(null);
        } else {
            mGatt = gatt;
            BleService.setDfuListener(onTransferEvent);
        }
    }

    public boolean writeTransfer(DataTransferCmd.ID id, byte[] data, BleTransferCallback mCallback) {
        if (data == null || data.length == 0) {
            Log.d(TAG, "[writeTransfer] data is null or empty");
            return false;
        }
        if (mGatt == null) {
            Log.d(TAG, "[writeTransfer] mGatt == null");
            return false;
        }

        UUID mServiceUUID = SupportedGattServices.DFU_SERVICE_UUID;
        // Only the data-transmit step goes to the firmware characteristic. Every other command id
        // goes to the command characteristic.
        UUID mCharUUID = (id == DataTransferCmd.ID.STEP4_1_TRANSMIT_DATA) ? SupportedGattServices.DFU_FIRMWARE_CHAR_UUID
                : SupportedGattServices.DFU_COMMAND_CHAR_UUID;

        BluetoothGattService service = mGatt.getService(mServiceUUID);
        if (service == null) {
            Log.d(TAG, "[writeTransfer] GattService is null");
            return false;
        }
        BluetoothGattCharacteristic mChar = service.getCharacteristic(mCharUUID);
        if (mChar == null) {
            Log.e(TAG, "[writeTransfer] BluetoothGattCharacteristic is null");
            return false;
        }
        // The listener is replaced before writing, so only the latest caller gets responses, even
        // if this write then fails.
        mDataTransListener = mCallback;
        return write(mChar, data);
    }

    /**
     * Splits data into MTU-sized chunks and needs a positive MTU. e.g. 45 bytes with MTU 20 gives
     * ceil(2.25) = 3 writes of 20, 20 and 5. It stops at the first rejected or failed write, or at
     * a chunk whose write does not complete within 3 s, and returns the last write's status.
     */
    private boolean write(final BluetoothGattCharacteristic iChar, final byte[] iData) {
        final int mtuSize = BleService.getMtuSize();
        int packetSize = iData.length;
        boolean status = false;
        int totalCount = (int) (Math.ceil((float) packetSize / (float) mtuSize));
        for (int i = 0; i < totalCount; i++) {
            byte[] nextWritePacket;
            int start = i * mtuSize;
            int end = start + mtuSize;

            if (end > iData.length) {
                // The last chunk is shorter. When the length is an exact multiple of the MTU, end
                // never passes the length, so a zero remainder never reaches this line.
                end = start + (iData.length % mtuSize);
            }
            nextWritePacket = Arrays.copyOfRange(iData, start, end);
            iChar.setValue(nextWritePacket);
            mWriteDone.drainPermits();
            status = mGatt.writeCharacteristic(iChar);
            // The stack takes one write at a time, so the next chunk waits for this chunk's
            // onCharacteristicWrite.
            if (status && i < totalCount - 1) {
                try {
                    status = mWriteDone.tryAcquire(3, TimeUnit.SECONDS) && mWriteOk;
                } catch (InterruptedException e) {
                    status = false;
                }
            }
            if (!status) {
                Log.d(TAG, "[writeTransfer] fail.");
                break;
            }
        }
        return status;
    }

    public void removeDataTransListener() {
        mDataTransListener = null;
    }

    @Deprecated
    public void clsCommand() {
    }

    /**
     * Forwards events from the DFU response characteristic, and a failed write to the DFU command
     * or firmware characteristic as onReadWriteFailed. Reads and other failures are logged and not
     * forwarded.
     */
    private BleTransferCallback onTransferEvent = new BleTransferCallback() {
        @Override
        public void onCharacteristicWrite(BluetoothGattCharacteristic mChar, int status) {
            Log.d(TAG, "onCharacteristicWrite");
            mWriteOk = status == BluetoothGatt.GATT_SUCCESS;
            mWriteDone.release();
            if (mChar.getUuid().equals(GattAttributes.INSTANCE.getUUID_DFU_RESPONSE_CHAR_UUID())) {
                if (mDataTransListener != null) {
                    mDataTransListener.onCharacteristicWrite(mChar, status);
                } else
                    Log.d(TAG, "mDataTransListener is null");
            } else if (status != BluetoothGatt.GATT_SUCCESS && mDataTransListener != null
                    && (mChar.getUuid().equals(SupportedGattServices.DFU_COMMAND_CHAR_UUID)
                    || mChar.getUuid().equals(SupportedGattServices.DFU_FIRMWARE_CHAR_UUID))) {
                mDataTransListener.onReadWriteFailed();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic mChar, int status) {
            Log.d(TAG, "onCharacteristicRead");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic mChar) {
            Log.d(TAG, "onCharacteristicChanged: " + mChar.getUuid());
            if (mChar.getUuid().equals(GattAttributes.INSTANCE.getUUID_DFU_RESPONSE_CHAR_UUID())) {
                if (mDataTransListener != null) {
                    mDataTransListener.onCharacteristicChanged(mChar);
                } else
                    Log.d(TAG, "mDataTransListener is null");
            }
        }

        @Override
        public void onReadWriteFailed() {
            Log.d(TAG, "onReadWriteFailed");
        }
    };

    /**
     * The older form of the reply listener: it hears only the name of the command answered, and
     * reads the results where the API keeps them.
     */
    public interface BleWaitListener extends com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener {
        void onContinute(String cmd);

        @Override
        default void onContinue(CommandMessage.ActionId btCmdActionId, android.os.Bundle obj) {
            onContinute(String.valueOf(btCmdActionId));
        }
    }

}
