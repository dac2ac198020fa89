/*
 * Writes a notification message packet to the watch and waits for the write to complete. setData
 * must be called before the task runs, since doInBackground passes the stored packet, offset and
 * size straight to setNotifyMsg. The worker checks that the global BLE manager is unchanged, that
 * the link is connected and that the task is not cancelled, then registers for the write-notify
 * event, starts the write and blocks in waitEvent. onEventTrigger copies the "Result" flag from
 * the event bundle into mResult, which getResult reports, while the returned boolean only says
 * whether the wait completed.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;

public class WriteNotifyMsgTaskWork extends TaskWork {
    //==============================================================
    // Members.
    //==============================================================
    private static final String TAG = "WriteNotifyMsgTaskWork";
    private final BasicBluetoothLeManager mBleManager;
    private        volatile boolean       mResult   = false;
    /**
     * Set through setData and read on the worker thread; volatile makes the values stored before
     * the task starts visible there.
     */
    private        volatile byte[]        mPacket   = null;
    private        volatile int           mOffset   = 0;
    private        volatile int           mSize     = 0;


    public WriteNotifyMsgTaskWork(@NonNull BasicBluetoothLeManager bleMgr)
    {
        mBleManager = bleMgr;
    }

    public boolean getResult()
    {
        return mResult;
    }

    /**
     * Stores the array reference without copying; offset and size are not checked here.
     */
    public void setData(@NonNull final byte[] pkt, int offset, int size)
    {
        mPacket = pkt;
        mOffset = offset;
        mSize = size;
    }

    @Override
    @WorkerThread
    public Object doInBackground()
    {
        boolean ret = false;

        while (true)
        {
            // Check BleManager.
            BasicBluetoothLeManager bleMgr = GlobalData.getBleManager();
            // Reference comparison, so a replaced manager in GlobalData aborts the write.
            if (true != (bleMgr == mBleManager))
            {
                LogHelper.w(TAG, "[doInBg] BleMgr has been changed.");
                ret = false;
                break;
            }

            // Check connection state.
            if (BluetoothProfile.STATE_CONNECTED != mBleManager.getConnectionState())
            {
                LogHelper.w(TAG, "[doInBg] Device is not connected.");
                ret = false;
                break;
            }

            if (isCancelled())
            {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                ret = false;
                break;
            }

            //======================================
            // Register event handler.
            //======================================
            boolean isEventOk     = registerEvent(mBleManager.getWriteNotifyEventKey());
            // Called even if registering the event failed; both results are checked together
            // below.
            boolean isMsgWritting = mBleManager.setNotifyMsg(mPacket, mOffset, mSize);

            if (true != (isEventOk && isMsgWritting))
            {
                LogHelper.w(TAG, "[doInBg] Fail (" + isEventOk + ", " + isMsgWritting + ").");
                // Removes whatever registration did succeed before giving up.
                unregisterEvent();
                ret = false;
                break;
            }

            //======================================
            // Wait complete event.
            //======================================
            if (!waitEvent())
            {
                ret = false;
                break;
            }

            // True means the completion event was awaited; the write outcome itself is in
            // getResult.
            ret = true;
            break;
        }

        return ret;
    }


    @Override
    @MainThread
    public void onCancelled()
    {
        unregisterEvent();
    }


    @Override
    @MainThread
    public void onEventTrigger(Bundle params)
    {
        try {
            while (true)
            {
                if (isCancelled())
                    break;

                // Bundle.getBoolean gives false when the "Result" key is absent, so a trigger
                // without it reports failure.
                mResult = params.getBoolean("Result");
                break;
            }
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
