/*
 * Sends a watch-face selection to the watch as a background task and records the watch's reply.
 * doInBackground runs the superclass step, registers for the set-feature-param event, sends the
 * command and waits. onEventTrigger stores the reported outcome, which callers read through
 * getResult after setParam has supplied the face id.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetWatchFaceTaskWork extends BasicCmdTaskWork
{
    private final String TAG = Tag.Companion.getHEADER() + SetWatchFaceTaskWork.class.getSimpleName();

    private volatile int mFaceId = 0;
    /**
     * Volatile because onEventTrigger writes it and getResult may read it from another thread. It
     * stays false until a reply arrives.
     */
    private volatile boolean mResult = false;


    public void setParam(int faceId)
    {
        mFaceId = faceId;
    }

    public boolean getResult()
    {
        return mResult;
    }

    @Override
    public Object doInBackground()
    {
        if (true != (boolean)super.doInBackground())
        {
            Log.w(TAG, "[doInBg] SetAuth failed.");

            return false;
        }

        boolean register = registerEvent(getBleManager().getSetFeatureParamEventKey());
        boolean set = getBleManager().setWatchFace(mFaceId);

        if (1 != (((register && set))?(1):(0)))
        {
            Log.w(TAG, "[doInBg] Fail (" + register + ", " + set + ").");
            unregisterEvent();

            return false;
        }

        return this.waitEvent(1500);
    }

    @Override
    public void onEventTrigger(Bundle data)
    {
        try {
            if(isCancelled())
            {
                return;
            }

            // A missing "Result" key yields false, since Bundle.getBoolean defaults to false.
            mResult = data.getBoolean("Result");
        }
        catch(Exception e) {
            Log.e(TAG, "[onEventTrigger] ex: " + e.toString());
        }
    }
}
