/*
 * Turns one watch feature, chosen by an integer id, on or off. Once the inherited auth step
 * succeeds, it registers for the feature-enabled reply, sends the command and waits with a limit
 * of 1500. The returned value says whether the reply came. getResult holds the reply's "Result"
 * flag, which stays false when the key is absent or the task was cancelled first.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetFeatureEnabledTaskWork extends BasicCmdTaskWork {

    private static final String TAG = Tag.Companion.getHEADER() + SetFeatureEnabledTaskWork.class.getSimpleName();

    private volatile boolean mResult = false;
    private int mId = 0;
    private boolean mEnabled = false;


    public void setParam(int id, boolean enabled){
        mId = id;
        mEnabled = enabled;
    }

    public boolean getResult(){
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

        boolean reg = registerEvent(getBleManager().getSetFeatureEnabledEventKey());
        boolean send = getBleManager().setFeatureEnabled(mId, mEnabled);

        // The expression is true only when both registration and send succeeded. Otherwise the
        // registration is undone, so no listener is left behind.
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
