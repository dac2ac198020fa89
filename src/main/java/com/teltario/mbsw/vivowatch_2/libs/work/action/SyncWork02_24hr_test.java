/*
 * Performs the same health-data sync with a default progress mask, but first writes the time to
 * the watch through SetTimeTaskWork on the same worker thread.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.action;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetTimeTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.GetHealthDataSample;

public class SyncWork02_24hr_test extends GetHealthDataSample {
    private final String TAG = "SyncWork02_24hr_test";

    private final Context mContext;

    public SyncWork02_24hr_test(@NonNull Context context) {
        super(context);
        mContext = context;

        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(
                mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);
    }

    @Override
    @WorkerThread
    public Object doInBackground() {
        boolean bResult = false;

        // A new time task is built on each run and authorised with the BLE manager from the
        // parent.
        SetTimeTaskWork setTimeWork = new SetTimeTaskWork();
        setTimeWork.setAuth(getBleManager());

        // Failures of the time write, in either its run or its result, are only logged; the
        // parent's health-data fetch then runs regardless, and its result is returned.
        bResult = (boolean) setTimeWork.doInBackground();
        if (true != bResult) {
            LogHelper.w(TAG, "[doInBg] SetTime.doInBg() failed.");
        }
        bResult = setTimeWork.getResult();
        if (true != bResult) {
            LogHelper.w(TAG, "[doInBg] SetTime.getResult() failed.");
        }

        return super.doInBackground();
    }
}
