/*
 * Turns one watch feature on or off through the inherited task, with a progress mask shown while
 * it runs. The constructor attaches a mask built from the context and the SerialTaskManager
 * singleton, passes the BLE manager held in GlobalData to setAuth, and then stores the feature ID
 * and flag with setParam. onPreExecute shows the mask, and onPostExecute and onCancelled hide it,
 * each after calling the parent.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetFeatureEnabledTaskWork;

public class SetFeatureEnabledSample extends SetFeatureEnabledTaskWork
{
    private static final String TAG = "SetFeatureEnabledSample";

    private final Context mContext;

    /**
     * Both values are fixed at construction; nothing in this class changes them later.
     */
    public SetFeatureEnabledSample(@NonNull Context context, int featureId, boolean bEnabled) {
        mContext = context;
        // Progress mask
        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);
        // FeatureId goes to setParam without a range check.
        setAuth(GlobalData.getBleManager());
        // Set feature's enable / disable state
        setParam(featureId, bEnabled);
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
        // result, so the mask would stay shown.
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
