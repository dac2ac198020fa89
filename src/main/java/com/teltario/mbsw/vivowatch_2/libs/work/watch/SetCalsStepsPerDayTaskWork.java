/*
 * Sends the daily calorie and step goals to the watch. After the base-class step, doInBackground
 * registers for the matching event, sends both goals and waits for the reply with no timeout
 * argument; onEventTrigger stores its Result flag.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetCalsStepsPerDayTaskWork extends BasicCmdTaskWork
{
    // Internal const.

    private static final String TAG = Tag.Companion.getHEADER() + SetCalsStepsPerDayTaskWork.class.getSimpleName();

    // Member variables.

    private volatile boolean mResult = false;

    /**
     * Defaults of 1800 calories and 10000 steps are sent if setParam is never called.
     */
    private int mCals = 1800;
    private int mSteps = 10000;


    // Constructor.
    public SetCalsStepsPerDayTaskWork()
    {
        super();
    }


    public void setParam(int cals, int steps)
    {
        mCals = cals;
        mSteps = steps;
    }


    // Getter.
    public int getSteps()
    {
        // Returns the configured goal, not a value read back from the watch.
        return mSteps;
    }

    public int getCalories()
    {
        return mCals;
    }

    public boolean getResult()
    {
        return mResult;
    }


    @Override
    public Object doInBackground()
    {
        if (true != (boolean) super.doInBackground()) {
            Log.w(TAG, "[doInBg] SetAuth failed.");
            return false;
        }

        boolean bRegisterResult = registerEvent(getBleManager().getSetCalsStepsPerDayEventKey());
        boolean bCmdResult = getBleManager().setCalsStepsPerDay(mCals, mSteps);

        // On failure the registration is undone and no wait happens.
        if (1 != (bRegisterResult && bCmdResult ? 1 : 0)) {
            Log.w(TAG, "[doInBg] Fail (" + bRegisterResult + ", " + bCmdResult + ").");

            unregisterEvent();
            return false;
        }

        boolean bResult = waitEvent();

        return bResult;
    }


    @Override
    public void onEventTrigger(Bundle bundle)
    {
        try {
            if (isCancelled()) {
                return;
            }

            mResult = bundle.getBoolean("Result");
        } catch (Exception ex) {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
