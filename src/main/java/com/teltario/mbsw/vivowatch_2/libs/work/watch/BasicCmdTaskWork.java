/*
 * Base for command-style BLE task works. A subclass receives the BLE manager through setAuth and
 * reads it with getBleManager. It records any nested TaskWork it is running with setCurrentWork,
 * so that onCancelled can cancel that nested work before unregistering this task's event.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

@Deprecated
public class BasicCmdTaskWork extends TaskWork
{
    private static final String TAG = Tag.Companion.getHEADER() + BasicCmdTaskWork.class.getSimpleName();

    private volatile BasicBluetoothLeManager mBleManager;
    private volatile TaskWork mCurrentWork;

    public BasicCmdTaskWork()
    {
        mBleManager = null;
        mCurrentWork = null;
    }

    public final void setAuth(BasicBluetoothLeManager bleMgr)
    {
        mBleManager = bleMgr;
    }

    protected final BasicBluetoothLeManager getBleManager()
    {
        return mBleManager;
    }

    protected final void setCurrentWork(TaskWork work)
    {
        mCurrentWork = work;
    }

    /**
     * Pauses the calling thread; any exception, including an interruption, is logged and
     * swallowed, so callers just continue.
     */
    protected final void sleep(long timeMs)
    {
        try
        {
            Thread.sleep(timeMs);
        }
        catch (Exception ex)
        {
            Log.w(TAG, "[sleep] ex: " + ex.toString());
        }
    }

    @Override
    public Object doInBackground()
    {
        // Returns false when already cancelled and true otherwise; subclasses can use it as a
        // pre-check.
        if (this.isCancelled())
        {
            Log.d(TAG, "[doInBg] Cancelled.");
            return false;
        }

        return true;
    }

    @Override
    public void onCancelled()
    {
        if (null != mCurrentWork)
        {
            mCurrentWork.setCancelled();
            mCurrentWork.onCancelled();
        }

        unregisterEvent();
    }
}
