/*
 * Extends the device initialization sample with a device information read. After the inherited
 * work succeeds on the worker thread, a GetDeviceInfoWork runs synchronously on the same thread,
 * and its outcome becomes this work's result. On the main thread, a true result makes
 * onPostExecute save the gathered data through GetDeviceInfoWork.saveData.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.action;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.InitializeDeviceSample;

import java.util.Calendar;

public class InitializeDeviceWork extends InitializeDeviceSample {
    private final String TAG = "InitializeDeviceWork";

    private volatile GetDeviceInfoWork mGetDeviceInfoWork;

    private final Context mContext;

    // Constructor.
    // //////////////////////////////////////////////
    public InitializeDeviceWork(@NonNull Context context,
                                @NonNull String connectAddress,
                                @Nullable Calendar watchTime,
                                int userYear, int userMonth, int userDay,
                                int userGender, int userHeight, int userWeight, int userWearingHand) {
        super(context, connectAddress, watchTime, userYear, userMonth, userDay, userGender, userHeight, userWeight, userWearingHand);

        // Initialize attributes.
        mGetDeviceInfoWork = null;
        mContext = context;
    }

    @Override
    @WorkerThread
    public Object doInBackground() {
        // Return.
        Object result;

        // [1] Do super class work.
        result = super.doInBackground();

        // [2] Check and do work 1.
        do {
            if (true == (Boolean) result) {
                // Next work.
                mGetDeviceInfoWork = new GetDeviceInfoWork();

                // The sub-work's Boolean replaces the inherited result, so a device info failure
                // makes the whole initialization report false.
                result = mGetDeviceInfoWork.doInBackground();
                if (true != (Boolean) result) {
                    LogHelper.w(TAG, "[doInBg] getDeviceInfoWork.doInBg() failed.");
                }
            }
        } while (false);

        return result;
    }

    @Override
    @MainThread
    public void onPostExecute(Object result) {
        // Super class do.
        super.onPostExecute(result);

        // Do on post work 1.
        do {
            if (true == (Boolean) result) {
                // Written on the worker thread and read here on the main thread, hence volatile;
                // it is still null if the inherited step did not return true.
                if (null != mGetDeviceInfoWork) {
                    mGetDeviceInfoWork.saveData(mContext);
                }
                break;
            }

        } while (false);
    }
}
