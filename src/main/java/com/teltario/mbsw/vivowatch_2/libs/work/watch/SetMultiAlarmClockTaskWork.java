/*
 * Writes a list of alarm times, with their enable states, to the watch in one command. setParam
 * accepts the two arrays only when both are non-null and equally long. doInBackground then runs
 * the inherited auth step, registers for the alarm-clock reply, sends the arrays and waits with
 * the no-argument waitEvent. The returned value reports whether the reply came, and getResult
 * reports the reply's "Result" flag.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetMultiAlarmClockTaskWork extends BasicCmdTaskWork {

    private static final String TAG = Tag.Companion.getHEADER() + SetMultiAlarmClockTaskWork.class.getSimpleName();


    private volatile boolean mResult = false;

    private String[] mTimeArray = null;
    private int[] mEnableStateArray = null;


    public SetMultiAlarmClockTaskWork()
    {
        super();
    }

    public void setParam(String[] timeArray,  int[] enableStateArray){


        // Both arrays must be present and of the same length
        if(null == timeArray || null == enableStateArray || timeArray.length != enableStateArray.length){
            Log.w(TAG, "[setParam] Wrong format.");
            // On rejected input the fields keep what they held before, which is null if no valid
            // call was made. Those values are what doInBackground sends.
            return;
        }

        // The arrays are kept by reference, so edits the caller makes before the task runs show up
        // in what is sent.
        mTimeArray = timeArray;
        mEnableStateArray = enableStateArray;
    }

    public boolean getResult()
    {
        return mResult;
    }

    @Override
    public Object doInBackground() {

        Boolean result = false;

        boolean setAuthResult = (Boolean)super.doInBackground();
        if(true != setAuthResult){
            Log.w(TAG, "[doInBg] SetAuth failed.");
            return result;
        }

        boolean reg = registerEvent(getBleManager().getSetAlarmClockEventKey());
        boolean send = getBleManager().setMultiAlarmClock(mTimeArray, mEnableStateArray);

        if(1 == (reg && send ? 1 : 0))
        {
            result = waitEvent();
        }
        else
        {
            Log.w(TAG, "[doInBg] Fail (" + reg + ", " + send + ").");
            unregisterEvent();
        }

        return result;
    }

    @Override
    public void onEventTrigger(Bundle data) {
        try
        {
            if(isCancelled()){return;}
            mResult = data.getBoolean("Result");
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
