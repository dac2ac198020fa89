/*
 * Background task that sends the notify-end command through the Bluetooth LE manager it was built
 * with. It sends only while that manager is still the global one and the device is connected. Its
 * result is the boolean outcome of the send, no reply is awaited, and onEventTrigger only checks
 * for cancellation.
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

public class WriteNotifyEndTaskWork extends TaskWork
{
    private static final String TAG = Tag.Companion.getHEADER() + WriteNotifyEndTaskWork.class.getSimpleName();

    /**
     * Captured at construction and compared by reference with GlobalData.getBleManager(), so a
     * task queued before the manager was swapped sends nothing.
     */
    private final BasicBluetoothLeManager mBleManager;


    public WriteNotifyEndTaskWork(BasicBluetoothLeManager manager)
    {
        mBleManager = manager;
    }

    /**
     * Checks run in this order: same manager, connected, not cancelled. Any failing check
     * returns false and nothing is sent.
     */
    @Override
    public Object doInBackground()
    {
        // [Condition] BleMgr has not been changed.
        // [Condition] Connection established.
        if (GlobalData.getBleManager() != mBleManager) {
            Log.w(TAG, "[doInBg] BleMgr has been changed.");
            return false;
        }
        else if (BluetoothProfile.STATE_CONNECTED != BleService.getConnectionState()) {
            Log.w(TAG, "[doInBg] Device is not connected.");
            return false;
        }
        else if (isCancelled()) {
            Log.d(TAG, "[doInBg] Cancelled.");
            return false;
        }

        boolean notifyEnd = mBleManager.setNotifyEnd();

        if (true != notifyEnd) {
            Log.w(TAG, "[doInBg] Fail (" + notifyEnd + ").");
            unregisterEvent();
            return false;
        }

        // Reaching this line means notifyEnd is true, so the task reports success.
        return notifyEnd;
    }

    @Override
    public void onCancelled()
    {
        // Cancellation drops any event registration the task holds.
        unregisterEvent();
    }

    @Override
    public void onEventTrigger(Bundle data)
    {
        try
        {
            if (isCancelled())
            {
                return;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + e.toString());
        }
    }
}
