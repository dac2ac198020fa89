/*
 * Sends the user's profile to the watch through the inherited task, with a progress mask shown
 * while it runs. The constructor attaches a mask built from the context and the SerialTaskManager
 * singleton, passes the BLE manager held in GlobalData to setAuth, and then stores birth date,
 * gender, height, weight and wearing hand with setUserInfo. onPreExecute shows the mask, and
 * onPostExecute and onCancelled hide it, each after calling the parent.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetUserInfoTaskWork;

public class SetUserInfoSample extends SetUserInfoTaskWork
{
    private static final String TAG = "SetUserInfoSample";

    private final Context mContext;

    /**
     * All values are fixed at construction. The parameters are plain ints, so callers must keep
     * the order year, month, day, gender, height, weight, hand, because a swap still compiles.
     */
    public SetUserInfoSample(@NonNull Context context,
                             int year, int month, int day, int gender, int height, int weight, int wearingHand)
    {
        mContext = context;
        // Progress mask
        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);
        // The seven user values reach setUserInfo in this order,
        // without checks.
        setAuth(GlobalData.getBleManager());
        // Set user info
        setUserInfo(year, month, day, gender, height, weight, wearingHand);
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
