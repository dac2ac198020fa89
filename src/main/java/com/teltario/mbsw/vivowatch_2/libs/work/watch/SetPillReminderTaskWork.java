/*
 * Writes an array of pill reminders to the watch. Once the inherited auth step succeeds and a
 * non-null array is set, it registers for the pill-reminder reply, sends the array and waits with
 * a limit of 1500. The return value says whether a reply came, and getResult holds that reply's
 * "Result" flag.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetPillReminderTaskWork extends BasicCmdTaskWork {
    private final String TAG = Tag.Companion.getHEADER() + SetPillReminderTaskWork.class.getSimpleName();

    private volatile boolean mResult = false;
    private volatile BasicBluetoothLeManager.PillReminder[] mPillReminders = null;

    public SetPillReminderTaskWork(){
        super();
    }


    public void setParam(BasicBluetoothLeManager.PillReminder[] pillReminders ){
        mPillReminders = pillReminders;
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

        // The array is checked only for null, so an empty array is still sent.
        if(null == mPillReminders){
            Log.w(TAG, "[doInBg] Null param.");
            return result;
        }

        // Registration comes before the send, so the reply has a listener as soon as the command
        // goes out.
        boolean reg = registerEvent(getBleManager().getSetPillReminderEventKey());
        boolean send = getBleManager().setPillReminder(mPillReminders);

        if(1 == (reg && send ? 1 : 0))
        {
            result = waitEvent(1500);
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
