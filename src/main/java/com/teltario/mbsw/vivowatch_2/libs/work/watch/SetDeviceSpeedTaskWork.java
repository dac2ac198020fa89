/*
 * Sends the watch a speed-mode on or off command after the base class's auth step, and reports two
 * separate outcomes. The value doInBackground returns says whether the reply event arrived through
 * waitEvent. getResult gives the "Result" flag that onEventTrigger copied out of that reply.
 * setSpeedMode must be called before the task runs, because the mode defaults to off.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetDeviceSpeedTaskWork extends BasicCmdTaskWork {

    private final String TAG = Tag.Companion.getHEADER() + SetDeviceSpeedTaskWork.class.getSimpleName();


    private volatile boolean mSpeedMode = false;
    private volatile boolean mResult = false;

    public SetDeviceSpeedTaskWork()
    {
        super();
    }

    public void setSpeedMode(boolean speedMode){
        mSpeedMode = speedMode;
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

        // Only a switch to speed on waits 5 seconds first. An interrupt or other exception during
        // the sleep is swallowed, and the command is still sent.
        if(mSpeedMode){
            Log.d(TAG, "[doInBg] Sleep 5 seconds before Speed On.");
            try {
                Thread.sleep(5000);
            } catch(Exception e){
            }
        }

        // Registration comes before the send, so the reply has a listener as soon as the command
        // goes out.
        boolean reg = registerEvent(getBleManager().getSetDeviceSpeedEventKey());
        boolean send = getBleManager().setDeviceSpeed(mSpeedMode);

        if(reg && send){
            result = waitEvent(5000);
        }else{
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
