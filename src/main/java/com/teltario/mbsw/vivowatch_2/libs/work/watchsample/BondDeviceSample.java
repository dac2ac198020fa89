/*
 * Sample bond task that runs the inherited bonding work against the global BLE manager. It shows a
 * progress mask from onPreExecute until onPostExecute or onCancelled hides it, and on completion
 * shows a toast with both the returned flag and the result held by the parent task.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.BondDeviceTaskWork;

public class BondDeviceSample extends BondDeviceTaskWork {
    //==============================================================
    // Members.
    //==============================================================
    private final String TAG = "BondDevSample";
    private final Context mContext;


    public BondDeviceSample(@NonNull Context context)
    {
        // Uses whichever manager GlobalData holds when the sample is constructed, not when it
        // runs.
        super(GlobalData.getBleManager());
        mContext = context;

        // Setup progress-mask.
        BasicTaskManager.ProgressMask mask = new BasicTaskManager.DefaultProgressMask(mContext,
                SerialTaskManager.getInstance());
        setProgressMask(mask);
    }


    @Override
    @MainThread
    public void onPreExecute()
    {
        super.onPreExecute();
        // Shown after the parent's pre-execute step; both exit paths below hide it.
        showProgressMask();
    }


    @Override
    @WorkerThread
    public Object doInBackground()
    {
        return super.doInBackground();
    }


    @Override
    @MainThread
    public void onPostExecute(Object result)
    {
        super.onPostExecute(result);

        // The cast expects the parent's doInBackground to return a Boolean.
        boolean ret = (boolean) result;

        // The returned flag and getResult are shown side by side because the parent task reports
        // them separately.
        Toast.makeText(mContext, "Result: " + ret + ", State: " + this.getResult(),
                Toast.LENGTH_SHORT).show();

        hideProgressMask();
    }


    @Override
    @MainThread
    public void onCancelled()
    {
        super.onCancelled();

        Toast.makeText(mContext, "onCancelled", Toast.LENGTH_SHORT).show();

        // Hidden after the parent's cancel handling and the toast, so the mask does not stay up
        // once the task is cancelled.
        hideProgressMask();
    }
}
