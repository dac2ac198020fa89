/*
 * Enables BLE notifications on the connected watch and waits for the manager to confirm.
 * doInBackground applies the same stale-manager, connected and cancelled checks as the other BLE
 * works. It then clears mResult, pauses 150 ms, registers for the notification event key, calls
 * enableBleNotification and waits, pausing another 150 ms after a successful wait. onEventTrigger
 * stores the bundle's "Result" flag, which getResult returns.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class EnableBleNotificationTaskWork extends TaskWork
{
    private final String TAG = Tag.Companion.getHEADER() + EnableBleNotificationTaskWork.class.getSimpleName();

    private final BasicBluetoothLeManager mBleManager;
    private volatile boolean mResult = false;

    public EnableBleNotificationTaskWork(BasicBluetoothLeManager bleMgr)
    {
        mBleManager = bleMgr;
    }

    public boolean getResult()
    {
        return mResult;
    }

    @Override
    public Object doInBackground()
    {
        try
        {
            if (GlobalData.getBleManager() != mBleManager)
            {
                Log.w(TAG, "[doInBg] BleMgr has been changed.");
                return false;
            }

            if (BluetoothProfile.STATE_CONNECTED != BleService.getConnectionState())
            {
                // Device is not connected.
                Log.w(TAG, "[doInBg] Device is not connected.");
                return false;
            }

            if (this.isCancelled())
            {
                // We are cancelled.
                Log.d(TAG, "[doInBg] Cancelled.");
                return false;
            }

            mResult = false;

            try
            {
                // An interrupted pause is silently ignored and the steps continue.
                Thread.sleep(150);
            }
            catch (Exception ex)
            {

            }

            // The key is registered before enableBleNotification is called; if either call fails,
            // the registration is removed and false is returned without waiting.
            boolean taskResult1 = this.registerEvent(mBleManager.getEnableBleNotificationEventKey());

            boolean taskResult2 = mBleManager.enableBleNotification();

            if ((true != taskResult1) ||
                    (true != taskResult2))
            {
                Log.w(TAG, "[doInBg] Fail (" + taskResult1 + ", " + taskResult2 + ").");
                this.unregisterEvent();
                return false;
            }

            boolean taskResult = waitEvent();

            // The extra 150 ms happens only after a successful wait, before control returns to the
            // caller.
            if (taskResult)
            {
                try
                {
                    Thread.sleep(150);
                }
                catch (Exception ex)
                {

                }
            }

            // The return value is waitEvent's outcome; the device's own "Result" flag lives only
            // in mResult, and the two can differ.
            return taskResult;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[doInBg] ex: " + ex.toString());
            return false;
        }
    }

    @Override
    public void onCancelled()
    {
        unregisterEvent();
    }

    @Override
    public void onEventTrigger(Bundle bundle)
    {
        try
        {
            if (this.isCancelled())
            {
                // We have canceled.
                return;
            }

            // A missing "Result" key reads as false through Bundle.getBoolean.
            mResult = bundle.getBoolean("Result");
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
