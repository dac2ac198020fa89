/*
 * Asks the BLE manager to discover the watch's services and waits for the completion event.
 * doInBackground aborts unless its manager is still the global one, the BLE service reports
 * connected, and the task is not cancelled. It then clears mResult, sleeps 1600 ms, registers for
 * the discovery event key, calls discoverBleServices and waits. onEventTrigger marks success for
 * any delivered event.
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

@Deprecated
public class DiscoverBleServicesTaskWork extends TaskWork
{
    private final BasicBluetoothLeManager mBleManager;
    private final String TAG = Tag.Companion.getHEADER() + DiscoverBleServicesTaskWork.class.getSimpleName();

    private volatile boolean mResult = false;

    public DiscoverBleServicesTaskWork(BasicBluetoothLeManager bleMgr)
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

            // Reset here so that getResult reports false unless an event arrives for this run.
            mResult = false;

            try
            {
                Log.d(TAG, "[doInBg] Sleep 1600 ms.");
                // An interrupted sleep is logged and discovery still goes ahead.
                Thread.sleep(1600);
            }
            catch (Exception ex)
            {
                Log.e(TAG, "[doInBg] Sleep(1600) ex: " + ex.toString());
            }

            // Registration comes before discoverBleServices, so a completion event raised quickly
            // still finds this task subscribed; if either step returns false, the registration is
            // undone and the task fails.
            boolean taskResult1 = this.registerEvent(mBleManager.getDiscoverBleServicesEventKey());

            boolean taskResult2 = mBleManager.discoverBleServices();

            if ((true != taskResult1) ||
                    (true != taskResult2))
            {
                Log.w(TAG, "[doInBg] Fail (" + taskResult1 + ", " + taskResult2 + ").");
                this.unregisterEvent();
                return false;
            }

            // Wait up to 11 s.
            Log.d(TAG, "[doInBg] Wait DiscoverServices() 11000 ms.");
            // The returned value is waitEvent's outcome with an 11000 ms limit, separate from
            // mResult.
            return waitEvent(11000);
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

            // The bundle's contents are not read, so mResult only records that an event arrived
            // while the task was not cancelled.
            mResult = true;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
