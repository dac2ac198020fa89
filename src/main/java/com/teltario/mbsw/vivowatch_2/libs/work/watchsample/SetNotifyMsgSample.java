/*
 * Sends a notification message through the inherited task, with a progress mask shown while it
 * runs. The constructor attaches the mask and the BLE manager from GlobalData, then loads
 * placeholder text under CategoryId.OTHER. setParams replaces all six fields through the same
 * setData call. onPreExecute shows the mask, and onPostExecute and onCancelled hide it, each after
 * calling the parent.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetNotifyMsgTaskWork;

public class SetNotifyMsgSample extends SetNotifyMsgTaskWork
{
    private static final String TAG = "SetNotifyMsgSample";

    private final Context mContext;

    public SetNotifyMsgSample(@NonNull Context context) {
        mContext = context;
        // Progress mask
        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);
        setAuth(GlobalData.getBleManager());
        // Set notify message
        setData(CategoryId.OTHER, "TestName", "TestTitle", "TestSubTitle", "TestTime", "TestBody");
    }

    /**
     * Overwrites every placeholder set by the constructor at once; nothing here checks the
     * category byte or the strings, so a null string goes to setData unchanged.
     */
    public void setParams(byte categoryId, String strName, String strTitle, String strSubTitle, String strTime, String strBody) {
        setData(categoryId, strName, strTitle, strSubTitle, strTime, strBody);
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
