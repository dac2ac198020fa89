package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetCalsStepsPerDayTaskWork;

/**
 * Sends daily calorie and step goals through SetCalsStepsPerDayTaskWork, with a progress mask and
 * the paired watch's saved key.
 */
public class SetCalsStepsPerDaySample extends SetCalsStepsPerDayTaskWork
{
    private static final String TAG = "SetCalsStepsPerDaySample";

    private final Context mContext;

    public SetCalsStepsPerDaySample(@NonNull Context context, int goalCals, int goalSteps) {
        mContext = context;
        // Progress mask
        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance());
        // Set before execution, because onPreExecute shows this mask and both end paths hide it.
        setProgressMask(progressMask);
        // The goals that follow are passed to setParam unchecked, so
        // negative or zero values go through as given.
        setAuth(GlobalData.getBleManager());
        // Set goal cals and goal steps per day
        setParam(goalCals, goalSteps);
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
        // The cast below throws on a null or non-Boolean result, skipping hideProgressMask.
        super.onPostExecute(taskResult);

        // The result is expected to be a Boolean
        ((Boolean) taskResult).booleanValue();
        // hide mask
        hideProgressMask();
    }

    @MainThread
    @Override
    public void onCancelled() {
        // Cancellation must hide the mask as well.
        super.onCancelled();
        hideProgressMask();
    }
}
