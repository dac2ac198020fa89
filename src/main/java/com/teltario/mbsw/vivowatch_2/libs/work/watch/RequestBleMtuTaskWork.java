/*
 * Asks the BLE manager to change the link MTU and waits up to 15000 ms for the event that reports
 * the outcome. doInBackground returns whether the wait succeeded, while onEventTrigger records the
 * event's own Result flag in mResult. A caller therefore needs both a true return and getResult()
 * true to know the MTU request was accepted. All preconditions (same global manager, connected,
 * not cancelled) return false without sending anything, and any exception also yields false.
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

public class RequestBleMtuTaskWork extends TaskWork
{
    private final String TAG = "RequestBleMtuTaskWork";

    private final BasicBluetoothLeManager mBleManager;

    /**
     * Written by onEventTrigger on the main thread and read through getResult by the caller;
     * volatile for that cross-thread hand-off.
     */
    private volatile boolean mResult = false;

    public boolean getResult()
    {
        return mResult;
    }

    public RequestBleMtuTaskWork(@NonNull BasicBluetoothLeManager bleMgr)
    {
        mBleManager = bleMgr;
    }

    @Override
    @WorkerThread
    public Object doInBackground ()
    {
        try
        {
            if (GlobalData.getBleManager() != mBleManager)
            {
                LogHelper.w(TAG, "[doInBg] BleMgr has been changed.");
                return false;
            }
            else if (BluetoothProfile.STATE_CONNECTED != mBleManager.getConnectionState())
            {
                LogHelper.w(TAG, "[doInBg] Device is not connected.");
                return false;
            }
            else if (isCancelled())
            {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                return false;
            }
            else
            {
                // Reset before each request so a true value from an earlier run cannot be mistaken
                // for this run's answer.
                mResult = false;
                boolean bRegisterEvent = registerEvent(mBleManager.getRequestMtuEventKey());
                boolean bAction = mBleManager.requestMtu();

                boolean bResult = (bRegisterEvent && bAction);
                if ( true != bResult )
                {
                    LogHelper.w(TAG, "[doInBg] Fail (" + bRegisterEvent + ", " + bAction + ").");
                    // If registration or the request failed, the registration is removed so no
                    // later event reaches this work.
                    unregisterEvent();
                    return false;
                }

                LogHelper.d(TAG, "[doInBg] Wait ChangingMtu 15000 ms.");
                // Waits at most 15000 ms, which is 15 seconds, for the MTU event; the return value
                // reflects the wait, not the event's Result flag.
                bResult = waitEvent(15000);

                return bResult;
            }
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[doInBg] ex: " + ex.toString());
            return false;
        }
    }

    @Override
    @MainThread
    public void onCancelled()
    {
        // Drops the event registration made in doInBackground.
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
                // A missing "Result" key reads as false, which leaves mResult false.
                boolean bResult = params.getBoolean("Result");
                if ( bResult )
                    mResult = true;
                else
                    mResult = false;
            }
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }

}
