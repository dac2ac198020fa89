/*
 * Makes sure the watch is bonded, running on the background thread of a TaskWork. doInBackground
 * aborts unless the manager passed in is still the global one, the BLE service is connecting or
 * connected, and the task is not cancelled. It succeeds at once when the manager says no bond is
 * needed or the device is already bonded; otherwise it starts bonding and polls the bond state.
 * onEventTrigger can also set mResult from the bond state when a bundle carries a true "Result".
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

@Deprecated
public class BondDeviceTaskWork extends TaskWork
{
    private final BasicBluetoothLeManager mBleManager;
    private final String TAG = Tag.Companion.getHEADER() + BondDeviceTaskWork.class.getSimpleName();

    private volatile boolean mResult;
    private volatile String mBondPin;

    public BondDeviceTaskWork(BasicBluetoothLeManager bleMgr)
    {
        mBleManager = bleMgr;

        mResult = false;
        mBondPin = null;
    }

    @Deprecated
    public void setBondPin(String pinCode)
    {
        if (null != pinCode)
        {
            mBondPin = pinCode;
        }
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
            // Compares by reference: if GlobalData now holds a different manager, this task
            // belongs to a stale connection and stops.
            if (GlobalData.getBleManager() != mBleManager)
            {
                Log.w(TAG, "[doInBg] BleMgr has been changed.");
                return false;
            }

            if ((BluetoothProfile.STATE_CONNECTING != BleService.getConnectionState()) &&
                    (BluetoothProfile.STATE_CONNECTED != BleService.getConnectionState()))
            {
                // Not connecting or connected.
                Log.w(TAG, "[doInBg] Not connecting or connected.");
                return false;
            }

            if (this.isCancelled())
            {
                // We are cancelled.
                Log.d(TAG, "[doInBg] Cancelled.");
                return false;
            }

            // mResult is set to true on every success path, so getResult and the returned value
            // agree when bonding succeeds.
            if (true != mBleManager.needToBond())
            {
                mResult = true;
                return true;
            }

            if (BluetoothDevice.BOND_BONDED == mBleManager.getBondState())
            {
                // Has bonded.
                mResult = true;
                return true;
            }

            if (true != mBleManager.startBondingProcess())
            {
                // Can not start bonding process.
                Log.w(TAG, "[doInBg] Can not start bonding.");
                return false;
            }

            // Polling runs for i = 0, 3, ..., 90, which is 31 checks, each followed by a 3000 ms
            // sleep, so the timeout comes after about 93 seconds.
            for (int i = 0; (i <= 90); i = (i + 3))
            {
                if (BluetoothDevice.BOND_BONDED == mBleManager.getBondState())
                {
                    // Bonded!
                    mResult = true;
                    return true;
                }

                // Leaving the BONDING state without reaching BONDED ends the task with false
                // instead of waiting out the timeout.
                if (BluetoothDevice.BOND_BONDING != mBleManager.getBondState())
                {
                    // Not Bonding.
                    Log.w(TAG, "[doInBg] Not bonding.");
                    return false;
                }

                if (this.isCancelled())
                {
                    // We have canceled.
                    Log.d(TAG, "[doInBg] Cancelled.");
                    return false;
                }

                // An interrupt during this sleep is caught by the outer handler, which returns
                // false.
                Thread.sleep(3000);
            }

            // Time out.
            Log.w(TAG, "[doInBg] Time out.");
            return false;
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

            // A bundle whose "Result" is false leaves mResult unchanged.
            if (bundle.getBoolean("Result"))
            {
                mResult = (BluetoothDevice.BOND_BONDED == mBleManager.getBondState());
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
