/*
 * Runs the inherited health-data sample work unchanged. The only addition is a default progress
 * mask, built from the given context and the shared SerialTaskManager instance and attached once
 * in the constructor.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.action;

import android.content.Context;
import androidx.annotation.NonNull;

import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.GetHealthDataSample;

public class SyncWork extends GetHealthDataSample {
    private final Context mContext;

    public SyncWork(@NonNull Context context) {
        super(context);
        mContext = context;

        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(
                mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);
    }
}
