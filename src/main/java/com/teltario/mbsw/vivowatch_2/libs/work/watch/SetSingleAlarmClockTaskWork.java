/*
 * Sets a single alarm on the watch from an hour, a minute and an enabled flag. doInBackground runs
 * the inherited auth step, formats the time as text, registers for the alarm-clock reply, sends
 * the command and waits with the no-argument waitEvent. getResult holds the reply's "Result" flag.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetSingleAlarmClockTaskWork extends BasicCmdTaskWork {

    private static final String TAG = Tag.Companion.getHEADER() + SetSingleAlarmClockTaskWork.class.getSimpleName();


    private volatile boolean mResult = false;

    private int mHourOfDay = 0;
    private int mMinute = 0;
    private boolean mEnabled = false;


    public SetSingleAlarmClockTaskWork()
    {
        super();
    }

    /**
     * Values are stored as given. If this is never called, the defaults of 0, 0 and disabled are
     * sent.
     */
    public void setParam(int hourOfDay,  int minute, boolean enbaled){
        mHourOfDay = hourOfDay;
        mMinute = minute;
        mEnabled = enbaled;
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

        // This is plain concatenation with no zero padding or range check. For example, hour 7 and
        // minute 5 give "7:5", and hour 23 and minute 30 give "23:30".
        String timeString = mHourOfDay + ":" + mMinute;

        boolean reg = registerEvent(getBleManager().getSetAlarmClockEventKey());
        boolean send = getBleManager().setSingleAlarmClock(timeString, mEnabled);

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
