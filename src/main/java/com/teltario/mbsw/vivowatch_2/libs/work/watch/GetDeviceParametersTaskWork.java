/*
 * Fetches three device parameters from the watch. After the base-class auth check, it registers
 * for the parameters event, sends the request and waits with 1500L passed to waitEvent, while
 * onEventTrigger stores the reply. doInBackground's result only says whether registration, send
 * and wait succeeded; getResult gives the reply's own Result flag, and the three values are valid
 * only when that flag is true.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

//取得部分參數
public class GetDeviceParametersTaskWork extends BasicCmdTaskWork {
    private final String TAG = Tag.Companion.getHEADER() + GetDeviceParametersTaskWork.class.getSimpleName();

    private volatile boolean mResult = false;
    /**
     * All three stay -1 until a reply with Result true; they are filled from Data01, Data02 and
     * Data03 in that order.
     */
    private volatile int mLanguageId = -1;
    private volatile int mBgHrMeasurePeriod = -1;
    private volatile int mBgBpMeasurePeriod = -1;

    public GetDeviceParametersTaskWork() {
        super();
    }

    /**
     * False when no reply arrived, the run was cancelled, or the reply reported failure.
     */
    public boolean getResult() {
        return mResult;
    }

    public int getLanguageId() {
        return mLanguageId;
    }

    public int getBgHrMeasurementPeriod() {
        return mBgHrMeasurePeriod;
    }

    public int getBgBpMeasurementPeriod() {
        return mBgBpMeasurePeriod;
    }

    @Override
    public Object doInBackground() {
        boolean result = false;
        if (true != (Boolean) super.doInBackground()) {
            Log.w(TAG, "[doInBg] SetAuth failed.");
            return result;
        }

        // Registered before the request is sent so the reply event has a listener.
        boolean registerOk = registerEvent(getBleManager().getGetDeviceParametersEventKey());
        boolean getDeviceParametersOk = getBleManager().getDeviceParameters();
        result = (true == registerOk && true == getDeviceParametersOk);
        if (true != result) {
            Log.w(TAG, "[doInBg] Fail (" + registerOk + ", " + getDeviceParametersOk + ").");
            unregisterEvent();
            return result;
        }

        // Unlike the alarm and battery reads, there is no 200 ms pause before the request.
        result = waitEvent(1500L);
        return result;
    }

    @Override
    public void onEventTrigger(Bundle bundle) {
        try {
            if (isCancelled()) {
                return;
            }

            // Stored even when false, so a failed reply overwrites an earlier success while the
            // three values keep their previous contents.
            mResult = bundle.getBoolean("Result");
            if (true == mResult) {
                mLanguageId = bundle.getInt("Data01");
                mBgHrMeasurePeriod = bundle.getInt("Data02");
                mBgBpMeasurePeriod = bundle.getInt("Data03");
                Log.d(TAG, String.format(
                        "(Lang = %d, BgHrPeriod = %d, BgBpPeriod = %d).",
                        mLanguageId, mBgHrMeasurePeriod, mBgBpMeasurePeriod));
            }
        } catch (Exception ex) {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
