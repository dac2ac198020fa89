/*
 * Writes a date and time, given as a Calendar, to the watch. After the inherited auth step it
 * registers for the write-time reply, passes the Calendar to the manager and waits with the
 * no-argument waitEvent. getResult holds the reply's "Result" flag, which is separate from the
 * returned value that says whether a reply arrived.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Calendar;

public class SetTimeTaskWork extends BasicCmdTaskWork {
    private static final String TAG = Tag.Companion.getHEADER() + SetTimeTaskWork.class.getSimpleName();

    private volatile boolean mResult = false;
    private Calendar mCalendar = null;


    public SetTimeTaskWork(){
        super();
    }

    public void setTime( Calendar time)
    {
        // The Calendar is kept by reference and read only when the task runs, so changes made in
        // between are sent. It is null until this method is called.
        mCalendar = time;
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

        boolean reg = registerEvent(getBleManager().getWriteTimeEventKey());
        boolean send = getBleManager().setTime(mCalendar);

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
