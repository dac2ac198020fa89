/*
 * Writes an integer parameter to a watch feature picked by id, in the same sequence as the other
 * command tasks: inherited auth, register for the feature-param reply, send, then wait. It waits
 * with the no-argument waitEvent, unlike the 1500 limit in the feature-enabled task. Call setParam
 * before running, since both values default to 0 and are passed through unchecked.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetFeatureParamTaskWork extends BasicCmdTaskWork {

    private static final String TAG = Tag.Companion.getHEADER() + SetFeatureParamTaskWork.class.getSimpleName();

    private volatile boolean mResult = false;
    private int mId = 0;
    private int mParam = 0;

    public SetFeatureParamTaskWork()
    {
        super();
    }

    public void setParam(int inputId, int inputParam){
        mId = inputId;
        mParam = inputParam;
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

        boolean reg = registerEvent(getBleManager().getSetFeatureParamEventKey());
        boolean send = getBleManager().setFeatureParam(mId, mParam);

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
            // Bundle.getBoolean yields false for a missing key, so a reply without "Result" counts
            // as failure. A null bundle throws, and the exception is only logged.
            mResult = data.getBoolean("Result");
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
