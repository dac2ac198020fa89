/*
 * Sends a list of alarm times with enable states through the inherited task, with a progress mask
 * shown while it runs. The constructor attaches the mask and the BLE manager from GlobalData, then
 * turns each hour and minute pair into a time string and hands the strings and the states to
 * setParam. onPreExecute shows the mask, and onPostExecute and onCancelled hide it, each after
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
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetMultiAlarmClockTaskWork;

public class SetMultiAlarmClockSample extends SetMultiAlarmClockTaskWork {
    private static final String TAG = "SetMultiAlarmClockSample";

    private final Context mContext;

    public SetMultiAlarmClockSample(@NonNull Context context, @NonNull int[] hourOfDayArray, @NonNull int[] minuteArray, @NonNull int[] enableStateArray) {
        mContext = context;
        // Progress mask
        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);
        setAuth(GlobalData.getBleManager());
        // Set multialarm clock
        if ( (null != hourOfDayArray) && (null != minuteArray) && (null != enableStateArray) &&
                (hourOfDayArray.length == minuteArray.length) && (hourOfDayArray.length == enableStateArray.length) ) {
            // Index i of all three arrays describes one alarm. For example, hours {7, 22} and
            // minutes {30, 0} give two strings, from (7, 30) and (22, 0).
            String[] timeArray = new String[hourOfDayArray.length];
            for (int i = 0; i < timeArray.length; i++) {
                timeArray[i] = getBleManager().getSetMultiAlarmClockTimeString(hourOfDayArray[i], minuteArray[i]);
            }
            // Empty arrays pass the checks, so setParam receives empty arrays. enableStateArray is
            // passed as given, and its values are not checked.
            setParam(timeArray, enableStateArray);
        }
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
        // result, which skips hideProgressMask.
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
