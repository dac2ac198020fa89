/*
 * Sample disconnect task that runs the inherited disconnect work against the global BLE manager,
 * with a progress mask shown in onPreExecute and hidden on completion or cancellation. On
 * completion a toast reports both the returned flag and isDisconnected from the parent task, and
 * cancellation shows a toast of its own.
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
import com.teltario.mbsw.vivowatch_2.libs.work.watch.DisconnectDeviceTaskWork;

public class DisconnectDeviceSample extends DisconnectDeviceTaskWork {
    //==============================================================
    // Members.
    //==============================================================
    private static final String TAG = "DisconnectDeviceSample";
    private final Context mContext;


    public DisconnectDeviceSample(@NonNull Context context)
    {
        // Bound to the manager GlobalData holds when this sample is constructed.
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
        // Shown after the parent's setup; it is hidden in both onPostExecute and onCancelled, so
        // every exit clears it.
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

        // Reports the returned flag together with the parent's isDisconnected state.
        Toast.makeText(mContext, "DisconnResult: " + ret + ", IsDisconn: " + this.isDisconnected(),
                Toast.LENGTH_SHORT).show();

        hideProgressMask();
    }


    @Override
    @MainThread
    public void onCancelled()
    {
        super.onCancelled();

        // The toast comes after the parent's cancel handling and before the mask is hidden.
        Toast.makeText(mContext, "onCancelled", Toast.LENGTH_SHORT).show();

        hideProgressMask();
    }
}
