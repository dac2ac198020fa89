/*
 * Sends one health-data chunk request to the watch and waits for its reply. doInBackground
 * registers for the health-data event, sends the request with the caller's bundle and extra
 * arguments, returns true at once if the manager already reports the transfer finished, and
 * otherwise passes 5000 to waitEvent; onEventTrigger stores the reply bundle for getResult.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class GetPartialHealthDataTaskWork extends BasicCmdTaskWork
{
    // Internal const.

    private final String TAG = Tag.Companion.getHEADER() + GetPartialHealthDataTaskWork.class.getSimpleName();

    // Member variables.

    private volatile Bundle mResult = null;

    private volatile Bundle mBundleArg = null;
    private volatile Object[] mOtherArgs = null;


    // Constructor.
    public GetPartialHealthDataTaskWork()
    {
        super();
    }


    /**
     * input is the previous chunk's reply, or null for the first request.
     */
    public void setParams(Bundle input, Object... params)
    {
        mBundleArg = input;
        mOtherArgs = params;
    }

    public Bundle getResult()
    {
        return mResult;
    }


    @Override
    public Object doInBackground()
    {
        boolean bRegisterResult = registerEvent(getBleManager().getHealthDataProcessEventKey());
        boolean bCmdResult = getBleManager().healthDataProcess(mBundleArg, mOtherArgs);

        if (1 != (bRegisterResult && bCmdResult ? 1 : 0)) {
            Log.w(TAG, "[doInBg] Fail (" + bRegisterResult + ", " + bCmdResult + ").");

            unregisterEvent();
            return false;
        }

        // On this path no reply is awaited, so getResult stays null.
        if (getBleManager().healthDataIsFinished()) {
            Log.d(TAG, "[doInBg] Finished.");
            return true;
        }

        boolean bResult = waitEvent(5000);

        return bResult;
    }


    @Override
    public void onEventTrigger(Bundle bundle)
    {
        try {
            if (isCancelled()) {
                return;
            }

            mResult = bundle;
        } catch (Exception ex) {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
