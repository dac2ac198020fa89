/*
 * Wraps native prediction functions from the "native-lib" library, which is loaded when the class
 * is initialised. Each public method calls one native method, catches exceptions and
 * UnsatisfiedLinkError, logs them and returns a default, so a missing library or unlinked method
 * does not throw to callers. The step and sleep suggestions pass four averages to the native side:
 * wake-up and before-bed systolic and diastolic.
 */
package com.teltario.mbsw.vivowatch_2.jni;

import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

public class HealthAI {

    private static final String TAG = "AI";
    static {
        // A load failure is only logged, so the class still initialises. Later native calls then
        // fail with UnsatisfiedLinkError, which each wrapper catches.
        try {
            System.loadLibrary("native-lib");
        } catch (Exception | UnsatisfiedLinkError ex) {
            LogHelper.e(TAG, "[static] ex: " + ex.toString());
        }
    }

    private boolean mIsAnalysed = false;

    public int getTestFunc() {
        // Returns -1 when the native call fails.
        int result = -1;
        try {
            result = testFunc();
        } catch (Exception | UnsatisfiedLinkError ex) {
            LogHelper.e(TAG, "[getTestFunc] ex: " + ex.toString());
        }
        return result;
    }

    @Deprecated
    public boolean analyse() {
        // Calls the native side with the constants 1 to 4. A nonzero native result gives true, and
        // a failure gives false.
        boolean result = false;
        try {
            result = 0 != setPredictData(1L, 2L, 3L, 4L);
        } catch (Exception | UnsatisfiedLinkError ex) {
            LogHelper.e(TAG, "[analyse] ex: " + ex.toString());
        }
        return result;
    }

    public long getSuggestStep(double averageWakeUpSystolic, double averageWakeUpDiastolic, double averageBeforeBedSystolic, double averageBeforeBedDiastolic) {
        // Returns 0 on failure, which cannot be told apart from a native result of 0.
        long result = 0;
        try {
            result = getStepsPredictResult(averageWakeUpSystolic, averageWakeUpDiastolic, averageBeforeBedSystolic, averageBeforeBedDiastolic);
        } catch (Exception | UnsatisfiedLinkError ex) {
            LogHelper.e(TAG, "[getSuggestStep] ex: " + ex.toString());
        }
        return result;
    }

    public long getSuggestSleepTimeInMinute(double averageWakeUpSystolic, double averageWakeUpDiastolic, double averageBeforeBedSystolic, double averageBeforeBedDiastolic) {
        // Returns 0 on failure, the same as a native prediction of zero minutes.
        long result = 0;
        try {
            result = getSleepPredictResult(averageWakeUpSystolic, averageWakeUpDiastolic, averageBeforeBedSystolic, averageBeforeBedDiastolic);
        } catch (Exception | UnsatisfiedLinkError ex) {
            LogHelper.e(TAG, "[getSuggestSleepTimeInMinute] ex: " + ex.toString());
        }
        return result;
    }

    private native long setPredictData(long x, long y, long z, long bpm);
    private native int testFunc();

    private native long getStepsPredictResult(double averageWakeUpSystolic, double averageWakeUpDiastolic, double averageBeforeBedSystolic, double averageBeforeBedDiastolic);
    private native long getSleepPredictResult(double averageWakeUpSystolic, double averageWakeUpDiastolic, double averageBeforeBedSystolic, double averageBeforeBedDiastolic);
}
