/*
 * Sends the background heart-rate and blood-pressure measurement periods to the watch.
 * doInBackground runs the base-class step, registers for the feature-parameter event, sends both
 * periods in one command and passes 1500 to waitEvent; onEventTrigger stores the reply's Result
 * flag for getResult.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetBgMeasurementPeriodTaskWork extends BasicCmdTaskWork
{
    // Internal const.

    private final String TAG = Tag.Companion.getHEADER() + SetBgMeasurementPeriodTaskWork.class.getSimpleName();

    // Member variables.

    private volatile boolean mResult = false;

    /**
     * -1 until the setter is called; doInBackground sends whatever value is stored without
     * checking it.
     */
    private volatile int mBgHrMeasurePeriod = -1;
    private volatile int mBgBpMeasurePeriod = -1;


    // Constructor.
    public SetBgMeasurementPeriodTaskWork()
    {
        super();
    }


    public void setBgHrMeasurePeriod(int periodMin)
    {
        // Values outside 0 to 255 are only logged and still stored, so 300 would be sent as 300.
        if (periodMin < 0 || 0xff < periodMin) {
            Log.w(TAG, "[setBgHrMeasurePeriod] Wrong args.");
        }

        mBgHrMeasurePeriod = periodMin;
    }

    public void setBgBpMeasurePeriod(int periodMin)
    {
        // Same range rule as the heart-rate setter.
        if (periodMin < 0 || 0xff < periodMin) {
            Log.w(TAG, "[setBgBpMeasurePeriod] Wrong args.");
        }

        mBgBpMeasurePeriod = periodMin;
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

        long millis = 1500;

        Log.d(TAG, String.format("[doInBg] To set (HrPeriod = %d, BpPeriod = %d).", mBgHrMeasurePeriod, mBgBpMeasurePeriod));

        boolean bRegisterResult = registerEvent(getBleManager().getSetFeatureParamEventKey());
        boolean bCmdResult = getBleManager().setBgMeasurePeriod(mBgHrMeasurePeriod, mBgBpMeasurePeriod);

        if (1 != (bRegisterResult && bCmdResult ? 1 : 0)) {
            Log.w(TAG, "[doInBg] Fail (" + bRegisterResult + ", " + bCmdResult + ").");

            unregisterEvent();
            return false;
        }

        // Returns the wait outcome only; whether the watch accepted the periods comes from
        // getResult.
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
