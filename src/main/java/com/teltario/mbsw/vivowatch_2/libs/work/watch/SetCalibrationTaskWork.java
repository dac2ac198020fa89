/*
 * Sends a systolic and diastolic blood-pressure pair to the watch as calibration. After the
 * base-class step, doInBackground rejects negative values, then registers for the calibration
 * event, sends the pair and passes 1500 to waitEvent; onEventTrigger stores the reply's Result
 * flag.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetCalibrationTaskWork extends BasicCmdTaskWork
{
    // Internal const.

    private final String TAG = Tag.Companion.getHEADER() + SetCalibrationTaskWork.class.getSimpleName();

    // Member variables.

    private volatile boolean mResult = false;

    /**
     * -1 until setParam is called, which the negative check in doInBackground rejects, so setParam
     * must come first.
     */
    private volatile int mSystolicBP = -1;
    private volatile int mDiastolicBP = -1;


    // Constructor.
    public SetCalibrationTaskWork()
    {
        super();
    }


    public void setParam(int systolicBP, int diastolicBP)
    {
        mSystolicBP = systolicBP;
        mDiastolicBP = diastolicBP;
    }


    // Getter.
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

        // Zero passes this check; only negatives are refused, and no command is sent for them.
        if (mSystolicBP < 0 || mDiastolicBP < 0) {
            Log.w(TAG, String.format("[doInBg] Wrong params (%d, %d).", mSystolicBP, mDiastolicBP));
            return false;
        }

        long millis = 1500;

        boolean bRegisterResult = registerEvent(getBleManager().getSetCalibrationEventKey());
        boolean bCmdResult = getBleManager().setCalibration(mSystolicBP, mDiastolicBP);

        if (1 != (bRegisterResult && bCmdResult ? 1 : 0)) {
            Log.w(TAG, "[doInBg] Fail (" + bRegisterResult + ", " + bCmdResult + ").");

            unregisterEvent();
            return false;
        }

        // true means a reply arrived in time; getResult says whether the watch accepted the
        // values.
        boolean bResult = waitEvent(millis);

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
