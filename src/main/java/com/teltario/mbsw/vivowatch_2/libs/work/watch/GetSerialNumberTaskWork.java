/*
 * Reads the paired watch's serial number. doInBackground pauses 200 ms, checks for cancel, pauses
 * again, then registers for the serial-number event, sends the read command and waits for the
 * reply with no timeout argument; onEventTrigger copies the reply into mSerialNumber. Unlike the
 * command tasks here it extends TaskWork directly and needs setAuth to supply its BLE manager
 * first.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class GetSerialNumberTaskWork extends TaskWork
{
    // Internal const.

    private static final String TAG = Tag.Companion.getHEADER() + GetSerialNumberTaskWork.class.getSimpleName();

    // Member variables.

    private volatile TaskWork mCurrentWork = null;

    /**
     * Stays an empty string unless a reply with a true Result flag carries a non-null value.
     */
    private volatile String mSerialNumber = "";
    private volatile BasicBluetoothLeManager mBleManager = null;


    // Constructor.
    public GetSerialNumberTaskWork()
    {
        super();
    }

    public void setAuth(BasicBluetoothLeManager bleManager)
    {
        mBleManager = bleManager;
    }


    // Getter.
    public String getSerialNumber()
    {
        return mSerialNumber;
    }


    /**
     * An interrupt is swallowed, so the pause can end early.
     */
    private void sleep(long durationMsec)
    {
        try {
            Thread.sleep(durationMsec);
        } catch (Exception ex) {
        }
    }


    @Override
    public Object doInBackground()
    {
        sleep(200);

        if (isCancelled()) {
            Log.d(TAG, "[doInBg] Cancelled.");
            return false;
        }

        sleep(200);

        boolean bRegisterResult = registerEvent(mBleManager.getReadSerialNumberEventKey());
        boolean bCmdResult = mBleManager.getSerialNumber();

        // A failed registration or command undoes the registration and returns false without
        // waiting.
        if (1 != (bRegisterResult && bCmdResult ? 1 : 0)) {
            Log.w(TAG, "[doInBg] Fail (" + bRegisterResult + ", " + bCmdResult + ").");

            unregisterEvent();
            return false;
        }

        return waitEvent();
    }


    /**
     * Forwards the cancel to mCurrentWork if it is set, then drops this task's event registration.
     */
    @Override
    public void onCancelled()
    {
        if (null != mCurrentWork) {
            mCurrentWork.setCancelled();
            mCurrentWork.onCancelled();
        }

        unregisterEvent();
    }


    @Override
    public void onEventTrigger(Bundle bundle)
    {
        try {
            if (isCancelled()) {
                return;
            }

            boolean bSuccess = bundle.getBoolean("Result");

            if (bSuccess) {
                String serialNumber = bundle.getString("Data01");
                if (null != serialNumber) {
                    mSerialNumber = serialNumber;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
