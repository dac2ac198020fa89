/*
 * Runs the inherited device-parameters task with a progress mask. The constructor attaches a
 * default mask tied to the shared SerialTaskManager and hands the global BLE manager to setAuth.
 * onPreExecute shows the mask, and the completion and cancel hooks each hide it.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.GetDeviceParametersTaskWork;

public class GetDeviceParametersSample extends GetDeviceParametersTaskWork {

    private final String TAG = "GetDeviceParamSample";
    private final Context mContext;

    public GetDeviceParametersSample(@NonNull Context context) {
        // Figure out variables.
        mContext = context;

        // Set progress mask.
        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);


        setAuth(GlobalData.getBleManager());
    }

    /**
     * Returns the context held since construction. Being protected, it is reachable from
     * subclasses and from this package.
     */
    protected Context getContext() {
        return mContext;
    }

    @Override
    @MainThread
    public void onPreExecute() {
        super.onPreExecute();
        // The superclass setup runs first, so the mask appears only after the inherited
        // pre-execute step returns.
        showProgressMask();
    }

    @Override
    @WorkerThread
    public Object doInBackground() {
        return super.doInBackground();
    }

    @Override
    @MainThread
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The cast requires the superclass result to be a Boolean; a null or non-Boolean value
        // would throw here, before the mask is hidden.
        boolean bResult = (boolean) result;

        // Done.
        hideProgressMask();
    }

    @Override
    @MainThread
    public void onCancelled() {
        // Cancel
        super.onCancelled();

        // Hide progress.
        hideProgressMask();
    }
}
