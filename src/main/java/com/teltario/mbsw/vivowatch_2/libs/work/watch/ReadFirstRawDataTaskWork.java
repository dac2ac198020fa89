/*
 * Requests the first block of raw data from the watch and waits for the event that answers it.
 * doInBackground registers for the manager's raw-data event, sends the request and blocks in
 * waitEvent, while onEventTrigger, on the main thread, stores the payload for getRawData. The
 * returned Boolean is the outcome of the wait, and the data is kept only when the event reports
 * Result true, so a caller should check getRawData for null as well.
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

public class ReadFirstRawDataTaskWork extends TaskWork
{
    private static final String TAG = "ReadFirstRawDataTaskWork";

    private final BasicBluetoothLeManager mBleManager;
    /**
     * Null until an event with Result true arrives; volatile because it is written on the main
     * thread and read by the worker-thread caller.
     */
    private volatile byte [] mRawData = null;

    public ReadFirstRawDataTaskWork(@NonNull BasicBluetoothLeManager bleMgr)
    {
        mBleManager = bleMgr;
    }

    public byte[] getRawData()
    {
        return mRawData;
    }

    @Override
    @WorkerThread
    public Object doInBackground()
    {
        boolean bResult = false;

        // Runs only if the global manager is still the one given at construction and its state is
        // connected, so the request never goes to a replaced manager.
        if (GlobalData.getBleManager() != mBleManager)
        {
            LogHelper.w(TAG, "[doInBg] BleMgr has been changed.");
            bResult = false;
        }
        else if (BluetoothProfile.STATE_CONNECTED != mBleManager.getConnectionState())
        {
            LogHelper.w(TAG, "[doInBg] Device is not connected.");
            bResult = false;
        }
        else if (isCancelled())
        {
            LogHelper.d(TAG, "[doInBg] Cancelled.");
            bResult = false;
        }
        else
        {
            // The event is registered before the request is sent, so the registration is in place
            // once the reply can arrive.
            boolean bRegisterEvent = registerEvent(mBleManager.getReadRawDataEventKey());
            boolean bReadRawData = mBleManager.getFirstRawData();

            bResult = (bRegisterEvent && bReadRawData);

            if (true != bResult)
            {
                LogHelper.w(TAG, "[doInBg] Fail (" + bRegisterEvent + ", " + bReadRawData + ").");
                // If either registration or the request failed (for example registration true,
                // request false), the registration is removed before returning false.
                unregisterEvent();
                bResult = false;
            }
            else
                bResult = waitEvent();
        }


        return bResult;
    }

    @Override
    @MainThread
    public void onCancelled()
    {
        // Drops the registration made in doInBackground.
        unregisterEvent();
    }

    @Override
    @MainThread
    public void onEventTrigger(Bundle params)
    {
        try
        {
            if (!isCancelled())
            {
                // Bundle.getBoolean returns false for a missing key, so an event without "Result"
                // stores nothing.
                boolean bResult = params.getBoolean("Result");
                if (bResult)
                    mRawData = params.getByteArray("Data01");
            }
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
