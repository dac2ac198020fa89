/*
 * Runs one partial firmware-update step through the BLE manager and keeps the bundle the manager
 * reports back. Callers set the arguments with setParams. doInBackground then registers for the
 * firmware-update event key, hands those arguments to fwUpdateProcess and waits with a 3000 limit,
 * while onEventTrigger keeps the delivered bundle as the result.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class FwUpdatePartialTaskWork extends TaskWork
{
    private final BasicBluetoothLeManager mBleManager;
    private final String TAG = Tag.Companion.getHEADER() + FwUpdatePartialTaskWork.class.getSimpleName();

    private volatile Bundle mResult;

    private volatile Bundle mBundleArg;
    private volatile Object[] mOtherArgs;

    public FwUpdatePartialTaskWork(BasicBluetoothLeManager bleMgr)
    {
        mBleManager = bleMgr;

        mResult = null;

        mBundleArg = null;
        mOtherArgs = null;
    }

    /**
     * Must be called before doInBackground; otherwise fwUpdateProcess receives null arguments.
     */
    public void setParams(Bundle bundle, Object... args)
    {
        mBundleArg = bundle;
        mOtherArgs = args;
    }

    /**
     * Null until an event is delivered to a task that is not cancelled.
     */
    public Bundle getResult()
    {
        return mResult;
    }

    @Override
    public Object doInBackground()
    {
        boolean taskResult1 = registerEvent(mBleManager.getFwUpdateProcessEventKey());
        boolean taskResult2 = mBleManager.fwUpdateProcess(mBundleArg, mOtherArgs);

        // If either registering or starting the step fails, the registration is removed and false
        // is returned without waiting.
        if ((true != taskResult1) ||
                (true != taskResult2))
        {
            Log.w(TAG, "[doInBg] Fail (" + taskResult1 + ", " + taskResult2 + ").");
            unregisterEvent();
            return false;
        }

        return waitEvent(3000);
    }

    @Override
    public void onEventTrigger(Bundle param)
    {
        try
        {
            if (this.isCancelled())
            {
                // We have canceled.
                return;
            }

            mResult = param;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
