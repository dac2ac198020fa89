/*
 * Wraps the inherited background-measurement-period task in a progress mask. The constructor
 * attaches a mask built from the context and the SerialTaskManager singleton, and passes the BLE
 * manager held in GlobalData to setAuth. onPreExecute shows the mask after the parent's setup, and
 * onPostExecute and onCancelled hide it after the parent's handling. No period value is set here,
 * so the run uses whatever the parent holds.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetBgMeasurementPeriodTaskWork;

public class SetBgMeasurementPeriodSample extends SetBgMeasurementPeriodTaskWork
{
    private final String TAG = "SetBgMeasurePeriodSample";

    private final Context mContext;

    public SetBgMeasurementPeriodSample(@NonNull Context context) {
        mContext = context;
        // Progress mask
        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);
        setAuth(GlobalData.getBleManager());
    }

    /**
     * Gives subclasses and the package the context taken by the constructor, so the same one that
     * built the mask can be reused.
     */
    protected Context getContext() {
        return mContext;
    }

    @MainThread
    @Override
    public void onPreExecute() {
        super.onPreExecute();

        showProgressMask();
    }

    @WorkerThread
    @Override
    public Object doInBackground() {
        return super.doInBackground();
    }

    @Override
    @MainThread
    public void onPostExecute(Object taskResult) {
        // The parent handles the result first; the cast below throws on a null or non-Boolean
        // result, which skips the hideProgressMask call that follows.
        super.onPostExecute(taskResult);

        // The result is expected to be a Boolean
        ((Boolean) taskResult).booleanValue();
        // hide mask
        hideProgressMask();
    }

    @MainThread
    @Override
    public void onCancelled() {
        super.onCancelled();
        hideProgressMask();
    }
}
